package com.cyvirix.android.util;

import app.util.CrashReporter;

/**
 * Reports an error that a worker caught, through the app's crash reporter.
 */
public final class ErrorReporter {
    public static void report(Throwable throwable) {
        CrashReporter.reportException(throwable);
    }
}
