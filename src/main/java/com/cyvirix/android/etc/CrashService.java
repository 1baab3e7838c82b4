/*
 * Sends crash reports through a service: reportThrowable starts this service with the throwable's
 * message and stack trace, and handleIntent passes them to ErrorReporter. OutOfMemoryError is
 * never reported, and debug builds only log the stack trace.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.util.Log;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.util.ErrorReporter;
import com.cyvirix.android.util.Log2;
import com.cyvirix.android.util.Settings;

public class CrashService extends BaseIntentService {
    static void reportThrowable(Throwable e) {
        if (!(e instanceof OutOfMemoryError)) {
            String stackTrace = Log.getStackTraceString(e);
            if (Settings.isDebugBuild()) {
                Log2.warn(stackTrace);
            } else {
                Intent intent = new Intent(CyvirixApplication.context, CrashService.class);
                intent.putExtra(Intent.EXTRA_SUBJECT, e.getMessage());
                intent.putExtra(Intent.EXTRA_TEXT, stackTrace);
                CyvirixApplication.context.startService(intent);
            }
        }
    }

    @Override protected final void handleIntent(Intent intent) {
        Log2.warn("Reporting crash");
        // The subject is null when the throwable had no message.
        ErrorReporter.report(intent.getStringExtra(Intent.EXTRA_SUBJECT), intent.getStringExtra(Intent.EXTRA_TEXT), true);
    }
}
