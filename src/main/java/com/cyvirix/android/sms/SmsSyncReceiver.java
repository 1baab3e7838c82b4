package com.cyvirix.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.SyncReceiver;

import push.SyncRunnable;

import java.util.concurrent.TimeUnit;

import app.util.AccountUtil;
import app.util.WakeLocks;

public class SmsSyncReceiver extends BroadcastReceiver {

    /**
     * Takes a one-second wake lock to cover delivery of the broadcast. The "flush_cache" extra is
     * what sets this apart from a plain sync request.
     */
    public static void requestCacheFlush() {
        WakeLocks.acquireWakeLock(TimeUnit.SECONDS.toMillis(1));
        Intent intent = new Intent(CyvirixApplication.instance, SmsSyncReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("flush_cache", true);
        CyvirixApplication.instance.sendBroadcast(intent);
    }

    public static void requestSync() {
        // Without an account, nothing is broadcast and no wake lock is taken.
        if (!AccountUtil.hasAccount())
            return;

        WakeLocks.acquireWakeLock(TimeUnit.SECONDS.toMillis(1));

        Intent intent = new Intent(CyvirixApplication.instance, SmsSyncReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CyvirixApplication.instance.sendBroadcast(intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        TimeUnit unit = TimeUnit.SECONDS;
        // Five seconds covers the sync started below, past the three-second fallback.
        WakeLocks.acquireWakeLock(unit.toMillis(5));

        // Huawei devices that are not Google-branded run the sync without goAsync
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !"google".equalsIgnoreCase(Build.BRAND)) {
            // With a null result there is no pending broadcast left to finish.
            SmsSync.startSync(intent, new SyncReceiver.AsyncFinisher(null));
        } else {
            SyncReceiver.AsyncFinisher asyncFinisher = new SyncReceiver.AsyncFinisher(goAsync());
            SmsSync.startSync(intent, asyncFinisher);

            // Schedule a fallback for the async finisher after 3 seconds
            CyvirixApplication.mainHandler.postDelayed(new SyncRunnable(asyncFinisher), unit.toMillis(3));
        }
    }
}
