/*
 * Turns an uncaught exception into a report sent after the crash. CrashHandler schedules an alarm
 * broadcast carrying the message and stack trace, then passes the exception on to the previous
 * default handler. About 100 ms later the alarm delivers the intent to this receiver, which calls
 * CrashReporter.reportError and holds the broadcast open with goAsync.
 */
package com.cyvirix.android.etc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.CrashReporter;
import app.util.Logger;
import app.util.PendingIntents;

import push.PendingResultFinisher;

import com.cyvirix.android.CyvirixApplication;

import java.util.concurrent.TimeUnit;

public class CrashReceiver extends BroadcastReceiver {
    public static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Captures whichever handler is the default when this object is constructed, so it must be
         * created before being installed as the default.
         */
        private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        @Override public void uncaughtException(Thread thread, Throwable t) {
            try {
                scheduleCrashReport(t);
            } finally {
                // In finally so the previous handler still runs if scheduling the report throws.
                defaultHandler.uncaughtException(thread, t);
            }
        }
    }

    private static void scheduleCrashReport(Throwable throwable) {
        // Out-of-memory errors are skipped, so no stack-trace string or intent is built then.
        if (throwable instanceof OutOfMemoryError) {
            return;
        }
        String stackTrace = Log.getStackTraceString(throwable);

        Intent intent = new Intent(CyvirixApplication.instance, CrashReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, throwable.getMessage());
        intent.putExtra(Intent.EXTRA_TEXT, stackTrace);

        // A fixed request code with FLAG_UPDATE_CURRENT means a second crash before the alarm
        // fires replaces the pending extras.
        PendingIntent pendingIntent = PendingIntents.createBroadcast(CyvirixApplication.instance, -97543, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) CyvirixApplication.instance.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
    }

    @Override public void onReceive(Context context, Intent intent) {
        Logger.logInfo("Reporting crash");
        CrashReporter.reportError(intent.getStringExtra(Intent.EXTRA_SUBJECT), intent.getStringExtra(Intent.EXTRA_TEXT), true);
        PendingResult pendingResult = goAsync();
        // The pending result goes to a PendingResultFinisher posted 3 seconds later on the main
        // handler.
        CyvirixApplication.mainHandler.postDelayed(new PendingResultFinisher(pendingResult), TimeUnit.SECONDS.toMillis(3));
    }
}
