package com.cyvirix.substruct.app;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.IntentService;
import android.content.Intent;
import android.os.PowerManager;

import com.cyvirix.substruct.reporting.ErrorLogger;
import com.cyvirix.substruct.services.LogService;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.json.JSONException;

/**
 * IntentService base that holds a partial wake lock while each intent is handled, so the CPU stays
 * on even with the screen off. It calls doWork and then handleIntent. Any throwable is caught and
 * printed for LogService, or passed to ErrorLogger for every other service.
 */
public abstract class BaseIntentService extends IntentService {
    private final String wakeLockTag;

    public BaseIntentService(String name) {
        super(name);

        // The service name doubles as the wake lock tag.
        this.wakeLockTag = name;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.wakeLockTag);
        try {
            wakeLock.acquire();
            doWork(intent);
            // handleIntent runs only if doWork returned without throwing.
            handleIntent(intent);
        } catch (Throwable t) {
            if (this instanceof LogService) {
                t.printStackTrace();
            } else {
                ErrorLogger.logException(t);
            }
        } finally {
            // Releasing in finally frees the lock even when the work threw.
            wakeLock.release();
        }
    }

    /**
     * Subclasses do their work here or in handleIntent; both run, in this order.
     */
    protected void doWork(Intent intent) throws AuthenticatorException, OperationCanceledException, IOException, DataFormatException, JSONException {
    }

    /**
     * May throw any Exception; onHandleIntent catches it like errors from doWork.
     */
    protected void handleIntent(Intent intent) throws Exception {
    }
}
