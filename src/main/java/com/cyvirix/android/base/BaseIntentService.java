/*
 * Runs each subclass's processIntent on the IntentService worker thread under a one-minute wake
 * lock, and reports any Throwable instead of letting it escape.
 */
package com.cyvirix.android.base;

import android.app.IntentService;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.RemoteException;

import com.cyvirix.android.util.ErrorReporter;
import com.cyvirix.android.util.WorkerNames;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import app.util.WakeLocks;
import crypto.CryptoException;

import org.json.JSONException;

public abstract class BaseIntentService extends IntentService {
    public BaseIntentService() {
        // Each instance takes its worker thread name from WorkerNames.next().
        super(WorkerNames.next());
    }

    @Override protected final void onHandleIntent(Intent intent) {
        final PowerManager.WakeLock lock = WakeLocks.create();
        try {
            // The timeout caps how long the device is kept awake if processing hangs; the release
            // in finally covers the normal path.
            lock.acquire(TimeUnit.MINUTES.toMillis(1));
            processIntent(intent);
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable);
        } finally {
            lock.release();
        }
    }

    /**
     * Subclasses may throw any listed checked exception; onHandleIntent catches and reports it.
     */
    protected abstract void processIntent(Intent intent) throws OperationApplicationException,
            RemoteException, IOException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException, CryptoException, JSONException, PackageManager.NameNotFoundException;
}
