/*
 * Records a pending request to open the onboarding screen and later consumes it. In the main
 * process, arm and disarm only post a Bridge message. In any other process they set or clear a
 * volatile flag, which returnIfPending reads, clears and acts on.
 */
package com.cyvirix.android.notifications.mirroring;

import android.content.Intent;
import android.os.Message;

import com.cyvirix.android.ui.onboarding.OnboardingActivity;
import com.cyvirix.android.util.Bridge;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.util.AndroidUtils;

/**
 * Brings the user back to onboarding once a return has been armed.
 */
public class AutoReturn {
    /**
     * Volatile so that a write from one thread is seen by the thread that later calls
     * returnIfPending.
     */
    private static volatile boolean pendingReturn;

    /**
     * Set auto return pending.
     */
    public static void arm() {
        if (AndroidUtils.isMainProcess()) {
            Message msg = Message.obtain();
            msg.what = 11;
            Bridge.sendMessage(msg);
        } else {
            pendingReturn = true;
        }
    }

    /**
     * Remove auto return pending
     */
    public static void disarm() {
        if (AndroidUtils.isMainProcess()) {
            Message msg = Message.obtain();
            msg.what = 19;
            Bridge.sendMessage(msg);
        } else {
            pendingReturn = false;
        }
    }

    /**
     * Clears the flag before starting the activity, so a later call finds nothing to do. The
     * new-task flag is required because the launch goes through the application context, not an
     * activity.
     */
    static void returnIfPending() {
        if (AutoReturn.pendingReturn) {
            AutoReturn.pendingReturn = false;
            Intent returnIntent = new Intent(BaseApplication.context, OnboardingActivity.class);
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.context.startActivity(returnIntent);
        }
    }
}
