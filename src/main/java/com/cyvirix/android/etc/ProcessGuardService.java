/*
 * Keeps a foreground service whose ongoing notification names the features that need it: SMS sync,
 * notification mirroring and clipboard sync. update chooses the state. It stops the service when
 * there is no account, when nothing needs guarding, or below Android 11 when the notification
 * listener is enabled and no forced foreground is set. Otherwise it starts the service with the
 * label list as an extra, and onStartCommand turns that list into the notification title.
 */
package com.cyvirix.android.etc;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import push.ForegroundServiceStarter;
import app.util.AccountUtil;
import app.util.AccountUtil.UserSettings;
import app.util.AndroidUtils;
import app.util.PendingIntents;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.NotificationPoster;
import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;
import com.cyvirix.android.ui.PersistentNotificationActivity;

import java.util.ArrayList;
import java.util.List;

public class ProcessGuardService extends Service {
    public static Intent createIntent() {
        return new Intent(CyvirixApplication.instance, ProcessGuardService.class);
    }

    private static Notification buildNotification(List<String> guarded) {
        Context context = CyvirixApplication.instance;
        PendingIntent pendingIntent = PendingIntents.createActivity(context, 0,
                new Intent(context, PersistentNotificationActivity.class), 0);
        return NotificationPoster
                .createBuilder()
                .setContentTitle(TextUtils.join(", ", guarded))
                .setContentText(context.getString(R.string.label_learn_more_about_this_notif))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_LOW)
                .setChannelId("persistent")
                .build();
    }

    private static void stopGuard() {
        CyvirixApplication.instance.stopService(createIntent());
    }

    /**
     * Update starts or stops the service depending on the desired state.
     */
    public static void update(Context context) {
        if (!AccountUtil.hasAccount()) {
            stopGuard();
            return;
        }

        // Below Android 11, an enabled notification listener stops the guard unless
        // "force_foreground_service" is set; from Android 11 on, this check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !UserSettings.getBoolean("force_foreground_service")) {
            if (NotificationMirrorer.isListenerEnabled()) {
                stopGuard();
                return;
            }
        }

        List<String> guarded = new ArrayList<>();
        if (AndroidUtils.isSmsCapable()) {
            // SMS sync is listed only on SMS-capable devices where isSw600dp is false and the
            // setting is on.
            if (!AndroidUtils.isSw600dp() && UserSettings.getBoolean("sms_sync_enabled")) {
                guarded.add(CyvirixApplication.instance.getString(R.string.label_sms_sync));
            }
        }
        if (UserSettings.getBoolean("mirroring_enabled")) {
            guarded.add(CyvirixApplication.instance.getString(R.string.label_notification_mirroring));
        }
        if (UserSettings.getBoolean("clipboard_sync_enabled")) {
            // A clipboard setting left on without pro is switched off here, so update also
            // corrects that setting.
            if (!AccountUtil.isPro()) {
                UserSettings.putBoolean("clipboard_sync_enabled", false);
            } else {
                guarded.add(CyvirixApplication.instance.getString(R.string.label_clipboard_sync));
            }
        }

        // For example, mirroring alone gives one label and a started service; with all three off
        // the list is empty and the guard stops.
        if (guarded.size() == 0) {
            stopGuard();
            return;
        }

        Intent intent = createIntent();
        intent.putExtra("guarded", (ArrayList<String>) guarded);
        // Each call delivers a fresh list, and onStartCommand rebuilds the notification under the
        // same id, so the title follows the latest update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundServiceStarter.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification when the service stops.
        stopForeground(true);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // The title is the labels joined with ", ", so labels A and B give "A, B";
        // START_REDELIVER_INTENT restarts a killed service with its last intent, so the list is
        // available again.
        startForeground(5, buildNotification(intent.getStringArrayListExtra("guarded")));
        return START_REDELIVER_INTENT;
    }
}
