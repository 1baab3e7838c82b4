/*
 * Reports exceptions by writing their stack trace into an Intent and starting this service, which
 * posts the trace as JSON over HTTP in the background. reportError(Throwable) is the entry point
 * for caught errors and filters them first. UncaughtExceptionReporter sends fatal errors and then
 * passes the crash on to the handler that was the default when the reporter was built.
 */
package com.cyvirix.substruct.etc;

import android.content.Intent;
import android.os.Build;

import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Request;
import com.cyvirix.substruct.network.Response;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.L;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public final class ErrorService extends BaseIntentService {
    private static final String TAG = "ErrorService";

    public static final String EXTRA_STACKTRACE = "stacktrace";
    public static final String EXTRA_FATAL = "fatal";

    public static final class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mDefaultUeh;

        public UncaughtExceptionReporter() {
            // Read once here, so later changes to the default handler are not seen by this
            // reporter.
            mDefaultUeh = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                reportError(throwable, true);
            } finally {
                mDefaultUeh.uncaughtException(thread, throwable);
            }
        }
    }

    public ErrorService() {
        super(TAG);
    }

    @Override
    protected void handleIntent(Intent intent) throws Exception {
        L.e("Reporting exception");

        String stacktrace = intent.getStringExtra(EXTRA_STACKTRACE);
        boolean fatal = intent.getBooleanExtra(EXTRA_FATAL, false);

        int version = AndroidUtils.getPackageInfo2().versionCode;
        // Reports are grouped by severity and app version; for example, a fatal crash in
        // versionCode 12 goes to class Fatal_12.
        String className = (fatal ? "Fatal" : "Nonfatal") + "_" + version;

        Map<String, String> headers = new HashMap<>();
        headers.put("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        headers.put("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY");

        JSONObject data = new JSONObject();
        data.put("trace", stacktrace);
        data.put("sdk", Build.VERSION.SDK_INT);

        Request request = new Request.Builder(Request.Method.POST)
                .url("https://api.parse.com/1/classes/" + className)
                .body(data.toString())
                .contentType(Request.ContentType.JSON)
                .headers(headers)
        .build();

        Response response = request.execute();
        // Integer division keeps the hundreds digit, so any 2xx code passes, while 404 yields 4
        // and is logged.
        if (response.statusCode / 100 != 2) {
            L.e("An error occurred while reporting an exception");
        }
    }

    public static void reportError(Throwable t) {
        // Debuggable builds only print the trace locally. Other builds send it as nonfatal unless
        // it is an SSLException or UnknownHostException.
        if (AndroidUtils.isDebuggable()) {
            t.printStackTrace();
        } else if (!(t instanceof SSLException) && !(t instanceof UnknownHostException)) {
            reportError(t, false);
        }
    }

    protected static void reportError(Throwable t, boolean fatal) {
        // writes the stacktrace to a string (to be reported later)
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));

        Intent i = new Intent(BaseApplication.instance, ErrorService.class);
        i.putExtra(ErrorService.EXTRA_STACKTRACE, sw.toString());
        i.putExtra(ErrorService.EXTRA_FATAL, fatal);
        // The upload happens in the service, so the caller only builds the Intent and returns.
        BaseApplication.instance.startService(i);
    }
}
