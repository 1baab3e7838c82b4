package com.cyvirix.substruct.reporting;

import com.cyvirix.substruct.track.Errors;

/**
 * Reports caught exceptions and crashes through Errors.
 */
public final class ErrorLogger {
    public static void logException(Throwable t) {
        Errors.reportThrowable(t);
    }

    public static void logError(String message, String stack, boolean fatal) {
        Errors.reportError(message, stack, fatal);
    }
}
