/*
 * Posts a JSON payload to the ephemerals endpoint from a background handler thread. postEphemeral
 * queues an EphemeralSendRunnable, which calls sendEphemeral on that thread, so the blocking HTTP
 * post never runs on the caller. showErrors decides whether the user sees toasts for no
 * connectivity or failure. Every failure, including a non-success status, goes to the crash
 * reporter.
 */
package push;

import android.os.Handler;
import android.os.HandlerThread;

import com.cyvirix.android.R;

import app.resources.ApiClient;
import app.util.CrashReporter;
import app.util.HttpClient;
import app.util.HttpClient.HttpResponse;
import app.util.NetworkUtils;
import app.util.ToastHelper;
import app.util.WrappedException;

import org.json.JSONObject;

public class EphemeralSender {

    /**
     * Started on the first post and reused, so sends run one after another in queue order.
     */
    private static Handler handler = null;

    public static void sendEphemeral(boolean showErrors, JSONObject payload) {
        doSendEphemeral(showErrors, payload);
    }

    private static void doSendEphemeral(boolean showErrors, JSONObject payload) {
        // Without errors to show, the send is attempted even when offline
        if (!NetworkUtils.isNetworkConnected() && showErrors) {
            ToastHelper.showResString(R.string.toast_no_connectivity);
            return;
        }

        try {
            final HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.getEphemeralsUrl()).post(payload);
            if (!response.isSuccessful()) {
                // Turning a bad status into an exception routes it to the same report-and-toast
                // handling as transport errors.
                throw new WrappedException("Sending ephemeral failed");
            }
        } catch (final Exception e) {
            CrashReporter.reportException(e);

            if (showErrors)
                ToastHelper.showResString(R.string.toast_error);
        }
    }

    public static void postEphemeral(JSONObject payload, boolean showErrors) {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("EphemeralSender");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(new EphemeralSendRunnable(showErrors, payload));
    }

}
