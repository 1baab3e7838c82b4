package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import cache.Caches;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.notifications.PushNotifications;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.sync2.SyncTask;

import util.Event;
import util.User;
import app.util.WakeLocks;

public class SyncReceiver extends BroadcastReceiver {
    /**
     * Broadcasts to this receiver, which runs the sync.
     */
    private static final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(CyvirixApplication.instance, SyncReceiver.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CyvirixApplication.instance.sendBroadcast(intent);
        }
    };

    public static boolean hasSynced() {
        if (!User.isLoggedIn()) {
            return false;
        } else {
            // Counts as synced only when logged in and a sync cursor has been saved.
            return !TextUtils.isEmpty(User.Prefs.getString("cursor"));
        }
    }

    public static void resetSync() {
        if (User.isLoggedIn()) {
            PushNotifications.update(new ArrayList<>());
            User.Prefs.remove("cursor");
            User.Prefs.remove("cursors");
            // notify_after goes back to 0, so every push from the next full sync can be notified.
            User.Prefs.putDouble("notify_after", 0.0D);
            Caches.clear();
            scheduleSync();
        }
    }

    public static void scheduleSync() {
        synchronized(SyncReceiver.class) {
            if (User.isLoggedIn()) {
                // This is a debounce. Calls within 1 second collapse into one broadcast, and the
                // 4-second wake lock covers the delay.
                long delayMillis = TimeUnit.SECONDS.toMillis(4L);
                WakeLocks.acquire(delayMillis);
                CyvirixApplication.mainHandler.removeCallbacks(syncRunnable);
                CyvirixApplication.mainHandler.postDelayed(syncRunnable, TimeUnit.SECONDS.toMillis(1L));
            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long wakeMillis = TimeUnit.SECONDS.toMillis(5L);
        WakeLocks.acquire(wakeMillis);
        ReceiverResult result;
        // On devices matching this manufacturer and brand check, no PendingResult is held, so
        // finish does nothing.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !"google".equalsIgnoreCase(Build.BRAND)) {
            result = new ReceiverResult(null);
            SyncTask.run(intent, result);
        } else {
            // The broadcast is released when SyncTask finishes or after 3 seconds, whichever comes
            // first. The 5-second wake lock outlasts it.
            result = new ReceiverResult(this.goAsync());
            SyncTask.run(intent, result);
            // Release the broadcast even if the sync has not finished yet
            CyvirixApplication.mainHandler.postDelayed(result::finish, TimeUnit.SECONDS.toMillis(3L));
        }

    }

    public static class StreamsChangedEvent extends Event {
    }

    /**
     * finish can be called more than once and from any thread. Only the first call on a non-null
     * PendingResult has an effect.
     */
    public static class ReceiverResult {
        private final PendingResult pendingResult;
        private boolean finished;

        public ReceiverResult(PendingResult pendingResult) {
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
