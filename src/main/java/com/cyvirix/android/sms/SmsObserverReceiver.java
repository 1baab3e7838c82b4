package com.cyvirix.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.cyvirix.android.CyvirixApplication;

import app.sms.tasks.SmsSyncTask;
import app.resources.Features;
import app.util.AccountUtil;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.Permissions;

public class SmsObserverReceiver extends BroadcastReceiver {
    /**
     * Written by MmsReceiver and read at each scheduling; volatile makes writes from one thread
     * visible to the observer's scheduling.
     */
    static volatile int delayMillis = 500;

    static class SmsObserver extends ContentObserver {
        /**
         * Handler() binds to the creating thread's looper; created from onReceive, that is the
         * main thread.
         */
        private final Handler handler = new Handler();

        SmsObserver() {
            // A null handler means onChange arrives on a binder thread, and scheduleNotify moves
            // the work onto the handler's looper.
            super(null);
        }

        void scheduleNotify() {
            // Clearing everything first debounces: with a 500 ms delay, changes at 0, 200 and 400
            // ms run one task at 900 ms.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new SmsSyncTask(), delayMillis);
        }

        @Override public void onChange(boolean selfChange) {
            scheduleNotify();
        }
    }

    public static void sendRefresh() {
        Context context = CyvirixApplication.instance;
        Intent intent = new Intent(context, SmsObserverReceiver.class);
        context.sendBroadcast(intent);
    }

    /**
     * Static, so one observer is shared across broadcasts for the life of the process.
     */
    static SmsObserver observer;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (observer == null) {
            observer = new SmsObserver();
            observer.scheduleNotify();
        }
        // Unregistering first means each refresh leaves at most one registration, and none when
        // sync is off.
        ContentResolverHelper.getResolver().unregisterContentObserver(observer);
        if (AccountUtil.hasAccount() && AccountUtil.UserSettings.getBoolean("sms_sync_enabled")) {
            if (Permissions.areAllGranted(Features.smsPermissions)) {
                try {
                    ContentResolverHelper.getResolver().registerContentObserver(Uri.parse("content://mms-sms"), true, observer);
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                }
            }
        }
    }
}
