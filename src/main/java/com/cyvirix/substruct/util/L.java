package com.cyvirix.substruct.util;

import app.util.Logger;

/**
 * The older versions' log calls, written to the app's log.
 */
public final class L {
    public static void log(String message, Object... args) {
        Logger.logInfo(message, args);
    }

    public static void info(String message, Object... args) {
        Logger.logInfo(message, args);
    }

    public static void debug(String message, Object... args) {
        Logger.logDebug(message, args);
    }

    public static void warn(String message, Object... args) {
        Logger.warn(message, args);
    }

    public static void e(String message, Object... args) {
        Logger.logError(message, args);
    }

    public static void error(String message, Object... args) {
        Logger.logError(message, args);
    }

    public static AtomicLog newAtomicLog() {
        return new AtomicLog();
    }

    /**
     * Lines appended here are logged together, as one entry, on flush.
     */
    public static final class AtomicLog {
        private final StringBuilder lines = new StringBuilder();

        public void append(String format, Object... args) {
            lines.append(Code.format(format, args)).append('\n');
        }

        public void flush() {
            Logger.logInfo(lines.toString());
        }
    }
}
