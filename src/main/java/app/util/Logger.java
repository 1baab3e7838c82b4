/*
 * Formats log messages and sends them through LogBroadcastReceiver.sendLog; logInfo, logDebug and
 * logError take that path, info and warn forward to logInfo and logError, and logVerbose discards
 * its input. getCallerClassName gives a short class name taken from the call stack for use as a
 * tag.
 */
package app.util;

import com.cyvirix.android.etc.LogBroadcastReceiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Logger {
    private static final Pattern anonymousSuffixPattern = Pattern.compile("\\$\\d+$");

    public static void logInfo(String message, Object... parameters) {
        LogBroadcastReceiver.sendLog(formatMessage(message, parameters));
    }

    private static String formatMessage(String message, Object[] parameters) {
        // Formatting runs only when parameters are given, so a message containing a literal % and
        // no parameters is sent as is.
        return parameters != null && parameters.length > 0 ? LocaleFormat.format(message, parameters) : message;
    }

    public static String getCallerClassName() {
        // The fixed index depends on call depth: adding or removing a wrapper method between the
        // real caller and this method shifts which frame is read.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String className = element.getClassName();

        // Strip the anonymous class suffix.
        Matcher matcher = anonymousSuffixPattern.matcher(className);

        // E.g. a.b.Foo$2 becomes a.b.Foo and then Foo; a named inner class a.b.Foo$Bar does not
        // match and ends up as Foo$Bar.
        if (matcher.find()) {
            className = matcher.replaceAll("");
        }

        className = className.substring(className.lastIndexOf('.') + 1);
        return className;
    }

    /**
     * The body is empty, so verbose calls cost only the evaluation of their arguments.
     */
    public static void logVerbose(String message, Object... parameters) {
    }

    public static void logDebug(String message, Object... parameters) {
        LogBroadcastReceiver.sendLog(formatMessage(message, parameters));
    }

    public static void info(String message, Object... parameters) {
        logInfo(message, parameters);
    }

    public static void warn(String message, Object... parameters) {
        logError(message, parameters);
    }

    public static void logError(String message, Object ... parameters) {
        LogBroadcastReceiver.sendLog(formatMessage(message, parameters));
    }
}
