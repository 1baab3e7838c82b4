package app.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cyvirix.android.CyvirixApplication;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.SSLException;

import app.analytics.Analytics;

/**
 * Logs caught exceptions and reports the unexpected ones as "error" events.
 */
public final class CrashReporter {
    /**
     * Debuggable builds only log the error. Other builds log every stack trace, then report only
     * errors outside the expected network and shutdown failures.
     */
    public static synchronized void reportException(Throwable error) {
        String stack = Log.getStackTraceString(error);
        Logger.logError(stack);

        boolean debuggable = (CyvirixApplication.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable || isExpected(error)) {
            return;
        }

        reportError(error.getMessage(), stack, false);
    }

    /**
     * Matches the error itself or its immediate cause only, not deeper causes.
     */
    private static boolean isExpected(Throwable error) {
        Throwable cause = error.getCause();
        String message = error.getMessage();
        return error instanceof WrappedException
                || isNetworkError(error)
                || (cause != null && isNetworkError(cause))
                || error instanceof RejectedExecutionException
                || error instanceof PackageManager.NameNotFoundException
                || (error instanceof ProtocolException && message != null && message.startsWith("unexpected end of stream"))
                || (error instanceof IOException && message != null && (message.startsWith("stream was reset: ")
                        || message.startsWith("stream closed") || message.startsWith("closed")
                        || message.startsWith("SERVICE_NOT_AVAILABLE") || message.startsWith("AUTHENTICATION_FAILED")
                        || message.equals("shutdown")))
                || (error instanceof IllegalStateException && "closed".equals(message));
    }

    private static boolean isNetworkError(Throwable error) {
        return error instanceof UnknownHostException || error instanceof SocketTimeoutException
                || error instanceof SocketException || error instanceof ConnectException
                || error instanceof EOFException || error instanceof SSLException;
    }

    /**
     * Each call reports once if connected. A fatal error comes from the crash handler.
     */
    public static synchronized void reportError(String message, String stack, boolean fatal) {
        Analytics.newEvent("error")
                .putString("message", message)
                .putString("stack", stack)
                .putBoolean("fatal", fatal)
                .send();
    }
}
