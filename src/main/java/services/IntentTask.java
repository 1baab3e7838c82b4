package services;

import android.app.IntentService;
import android.content.Intent;

import app.util.CrashReporter;

/**
 * An IntentService whose work may throw: handleIntent runs on the worker thread, one intent at a
 * time, and anything it throws is reported.
 */
public abstract class IntentTask extends IntentService {
    public IntentTask() {
        super("IntentTask");
    }

    protected abstract void handleIntent(Intent intent) throws Exception;

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            handleIntent(intent);
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }
}
