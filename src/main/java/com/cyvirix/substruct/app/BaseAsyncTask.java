/*
 * Base for background tasks that run a subclass's runInBackground under a wake lock from
 * WakeLock.createWakeLock, launched on either the serial or the pooled AsyncTask executor; the
 * task produces no result.
 */
package com.cyvirix.substruct.app;

import android.os.AsyncTask;
import android.os.PowerManager;

import com.cyvirix.substruct.util.WakeLock;

public abstract class BaseAsyncTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] objArr) {
        Void result = null;
        PowerManager.WakeLock wakeLock = WakeLock.createWakeLock();
        try {
            wakeLock.acquire();
            runInBackground();
        } finally {
            // In finally, so the lock is released even when runInBackground throws.
            wakeLock.release();
        }
        return result;
    }

    protected abstract void runInBackground();

    public final void executeSerially() {
        executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[]{null});
    }

    public final void executeOnThreadPool() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
    }
}
