/*
 * Drives syncing. scheduleSync merges repeated requests into one broadcast to this receiver, sent
 * one second after the last request, with a wake lock held meanwhile. onReceive takes another wake
 * lock and hands the intent to SyncTask.postSync along with an AsyncFinisher that releases the
 * broadcast. hasSyncCursor tells whether a sync has stored a cursor. resetSync clears
 * notifications, cursors, the notify_after mark and the caches, then schedules a fresh sync.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.notifications.Notifier;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.sync2.SyncTask;

import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.BaseEvent;
import app.util.WakeLocks;

public class SyncReceiver extends BroadcastReceiver {
    private static final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(CyvirixApplication.instance, SyncReceiver.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CyvirixApplication.instance.sendBroadcast(intent);
        }
    };

    public static boolean hasSyncCursor() {
        if (!AccountUtil.hasAccount()) {
            return false;
        } else {
            return !TextUtils.isEmpty(AccountUtil.UserSettings.getString("cursor"));
        }
    }

    public static void resetSync() {
        if (AccountUtil.hasAccount()) {
            Notifier.sync(new ArrayList<>());
            AccountUtil.UserSettings.putString("cursor", null);
            AccountUtil.UserSettings.putString("cursors", null);
            AccountUtil.UserSettings.putDouble("notify_after", 0.0D);
            SyncCache.clearCaches();
            scheduleSync();
        }
    }

    /**
     * Removing and reposting the runnable merges calls. For example, calls at 0, 500 and 800 ms
     * send one broadcast at 1800 ms. The 4 s wake lock outlasts each 1 s delay.
     */
    public static void scheduleSync() {
        synchronized(SyncReceiver.class) {
            if (AccountUtil.hasAccount()) {
                long delayMillis = TimeUnit.SECONDS.toMillis(4L);
                WakeLocks.acquireWakeLock(delayMillis);
                CyvirixApplication.mainHandler.removeCallbacks(syncRunnable);
                CyvirixApplication.mainHandler.postDelayed(syncRunnable, TimeUnit.SECONDS.toMillis(1L));
            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long wakeMillis = TimeUnit.SECONDS.toMillis(5L);
        WakeLocks.acquireWakeLock(wakeMillis);
        AsyncFinisher result;
        // On Huawei devices not branded google, no PendingResult is taken, so finish does nothing
        // and the broadcast ends when onReceive returns.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !"google".equalsIgnoreCase(Build.BRAND)) {
            result = new AsyncFinisher(null);
            SyncTask.postSync(intent, result);
        } else {
            // The 3 s timer finishes the broadcast if it is still pending. Because AsyncFinisher
            // finishes only once, any later finish call is a no-op.
            result = new AsyncFinisher(this.goAsync());
            SyncTask.postSync(intent, result);
            // Release the broadcast even if the sync has not finished yet
            CyvirixApplication.mainHandler.postDelayed(result::finish, TimeUnit.SECONDS.toMillis(3L));
        }

    }

    public static class SyncEvent extends BaseEvent {
    }

    /**
     * Wraps a PendingResult that may be null. finish is synchronized and releases it at most once,
     * and does nothing when it is null.
     */
    public static class AsyncFinisher {
        private final PendingResult pendingResult;
        private boolean finished;

        public AsyncFinisher(PendingResult pendingResult) {
            this.pendingResult = pendingResult;
        }

        public void finish() {
            synchronized(this) {
                if (!this.finished && this.pendingResult != null) {
                    this.finished = true;
                    this.pendingResult.finish();
                }

            }
        }
    }
}
