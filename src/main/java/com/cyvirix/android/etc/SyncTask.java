package com.cyvirix.android.etc;

import android.content.Intent;

import app.util.CrashReporter;

/**
 * Runs one SyncService pass on its own thread. A failed pass is retried with backoff; when it ends
 * the sync is no longer running, and a sync requested meanwhile is scheduled.
 */
final class SyncTask implements Runnable {
    private final Intent intent;

    SyncTask(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void run() {
        new Thread(() -> {
            try {
                SyncService.performSync();
            } catch (Exception e) {
                CrashReporter.reportException(e);
                SyncService.scheduleRetry(intent);
            } finally {
                synchronized (SyncService.class) {
                    boolean rerun = SyncService.rerunRequested;
                    SyncService.clearRunning();
                    SyncService.clearRerunRequested();
                    if (rerun) {
                        SyncService.scheduleSync();
                    }
                }
            }
        }, "SyncService").start();
    }
}
