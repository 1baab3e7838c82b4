/*
 * Reports throwables. In debuggable builds it only logs the stack trace. Otherwise it sends the
 * stack to LogService and then, unless the error is in an expected set, posts it as an analytics
 * error event through reportError. Both methods synchronize on the Errors class.
 */
package com.cyvirix.substruct.track;

import android.content.pm.PackageManager;
import android.util.Log;

import com.cyvirix.substruct.services.LogService;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.util.QuietException;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.SSLException;

public class Errors {

    public static synchronized void reportThrowable(Throwable error) {
        if (AndroidUtils.isDebuggable()) {
            L.error(Log.getStackTraceString(error));
        } else {
            L.error("Reporting exception");
            StringWriter sw = new StringWriter();
            error.printStackTrace(new PrintWriter(sw));
            String stack = sw.toString();
            // The log is sent before the filter runs, so even expected errors reach LogService.
            LogService.sendLog(stack);
            // Skipped errors are matched in three ways. The first is by type: QuietException and
            // common network, socket, TLS, executor and package-lookup failures. The second is by
            // the type of the direct cause. The third is by message prefix or exact text of an
            // IOException, or the exact message of an IllegalStateException. Only the first cause
            // level is checked.
            if (error instanceof QuietException || error instanceof UnknownHostException || (error instanceof ProtocolException && error.getMessage() != null && error.getMessage().startsWith("unexpected end of stream")) || error instanceof SSLException || error instanceof SocketTimeoutException || error instanceof SocketException || error instanceof EOFException || error instanceof RejectedExecutionException || error instanceof PackageManager.NameNotFoundException || (error.getCause() != null && (error.getCause() instanceof UnknownHostException || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof EOFException || error.getCause() instanceof SSLException || error.getCause() instanceof ConnectException)) || (error instanceof IOException && error.getMessage() != null && (error.getMessage().startsWith("stream was reset: ") || error.getMessage().startsWith("stream closed") || error.getMessage().startsWith("closed") || error.getMessage().startsWith("SERVICE_NOT_AVAILABLE") || error.getMessage().startsWith("AUTHENTICATION_FAILED") || error.getMessage().startsWith("PHONE_REGISTRATION_ERROR") || error.getMessage().startsWith("BufferedOutputStream is closed") || error.getMessage().startsWith("Hostname 'api.service.example' was not verified") || error.getMessage().startsWith("Value <!DOCTYPE") || error.getMessage().equals("shutdown"))) || (error instanceof IllegalStateException && error.getMessage() != null && error.getMessage().equals("closed"))) {
                // Expected network and shutdown errors are not reported
            } else {
                reportError(error.getMessage(), stack, false);
            }
        }
    }

    /**
     * Sends a NORMAL-frequency event named android_error, so errors are not rate-limited; a null
     * message is left out of the JSON by org.json.
     */
    public static synchronized void reportError(String message, String stack, boolean fatal) {
        Analytics.newEvent("error")
                .putString("message", message)
                .putString("stack", stack)
                .putBoolean("fatal", fatal).report();
    }
}
