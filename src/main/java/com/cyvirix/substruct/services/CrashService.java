/*
 * Reports crashes. reportCrash always sends the stack trace to LogService. In debuggable builds it
 * only prints the trace. Otherwise it starts this service with the exception message as subject
 * and the trace as text, and doWork passes both to ErrorLogger on the service's worker thread.
 */
package com.cyvirix.substruct.services;

import android.content.Intent;

import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.reporting.ErrorLogger;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.L;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashService extends BaseIntentService {
    // Logs the stack trace, then either prints it (debug) or hands it to this service for reporting
    static void reportCrash(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        String stackTrace = writer.toString();
        LogService.sendLog(stackTrace);
        if (AndroidUtils.isDebuggable()) {
            e.printStackTrace();
        } else {
            // Relies on BaseApplication.instance having been set in the application's onCreate.
            Intent intent = new Intent(BaseApplication.instance, CrashService.class);
            intent.putExtra(Intent.EXTRA_SUBJECT, e.getMessage());
            intent.putExtra(Intent.EXTRA_TEXT, stackTrace);
            BaseApplication.instance.startService(intent);
        }
    }

    public CrashService() {
        // The name is also the wake lock tag used by BaseIntentService.
        super("CrashService");
    }

    @Override
	protected final void doWork(Intent intent) {
        L.log("Reporting crash");
        ErrorLogger.logError(intent.getStringExtra(Intent.EXTRA_SUBJECT), intent.getStringExtra(Intent.EXTRA_TEXT), true);
    }
}
