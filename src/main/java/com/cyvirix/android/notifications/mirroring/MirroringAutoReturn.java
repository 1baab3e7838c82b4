/*
 * Keeps a one-shot flag that, once set, makes the next start of the mirroring service bring the
 * user back to OnboardingActivity. In the main process, arm and disarm do not touch the flag; they
 * only hand Bridge a message with code 11 or 19. In any other process they set or clear the flag
 * directly, and showAutoReturnNotification acts only on the flag of the process it runs in.
 */
package com.cyvirix.android.notifications.mirroring;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import app.util.AndroidUtils;
import app.util.PendingIntents;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.Bridge;
import com.cyvirix.android.notifications.NotificationPoster;
import com.cyvirix.android.ui.OnboardingActivity;

public final class MirroringAutoReturn {
    /**
     * Volatile, so a write from arm or disarm is visible to whichever thread later calls
     * showAutoReturnNotification.
     */
    private static volatile boolean armed;

    public static void arm() {
        if (AndroidUtils.isMainProcess()) {
            Message msg = Message.obtain();
            msg.what = 11;
            Bridge.connectAndSend(msg);
        } else {
            armed = true;
        }
    }

    public static void disarm() {
        if (AndroidUtils.isMainProcess()) {
            Message msg = Message.obtain();
            msg.what = 19;
            Bridge.connectAndSend(msg);
        } else {
            armed = false;
        }
    }

    static void showAutoReturnNotification() {
        if (armed) {
            // Cleared first, so later service starts do nothing until arm is called again.
            armed = false;

            Intent autoReturn = new Intent(CyvirixApplication.instance, OnboardingActivity.class);
            // Needed because the activity is started from the application context rather than from
            // an Activity.
            autoReturn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Above P, that is on Android 10 and later, a tappable notification with id 12
            // replaces the direct start; older versions launch the activity immediately.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                Context c = CyvirixApplication.instance;
                PendingIntent pending = PendingIntents.createActivity(c, 23399, autoReturn, 0);

                NotificationCompat.Builder p = NotificationPoster.createBuilder()
                        .setContentIntent(pending)
                        .setContentTitle(c.getString(R.string.label_mirroring_autoreturn))
                        .setContentText(c.getString(R.string.desc_mirroring_autoreturn))
                        .setCategory("err")
                        .setChannelId("important");

                AndroidUtils.getNotificationManager().notify(12, p.build());
            } else {
                CyvirixApplication.instance.startActivity(autoReturn);
            }

        }
    }
}
