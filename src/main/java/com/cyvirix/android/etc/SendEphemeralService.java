/*
 * Posts a JSON ephemeral to the ephemerals endpoint from a background service. The JSON travels
 * through the intent as a string and is parsed again in processIntent. Error toasts appear only
 * when the caller asks for them through sendEphemeralWithErrorToast.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import app.resources.ApiClient;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseIntentService;
import app.util.HttpClient;
import com.cyvirix.substruct.network.NetworkUtils;
import com.cyvirix.substruct.services.ToastService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEphemeralService extends BaseIntentService {

    @Override
    protected final void processIntent(Intent intent) throws IOException, JSONException {
        JSONObject ephemeral = new JSONObject(intent.getStringExtra(Intent.EXTRA_TEXT));

        boolean showErrorToast = intent.getBooleanExtra("show_error_toast", false);
        // Without a connection and with toasts on, the post is skipped; with toasts off, the post
        // is still attempted.
        if (!NetworkUtils.isConnected() && showErrorToast) {
            ToastService.showFormatted(R.string.toast_no_connectivity);
        } else {
            HttpClient.HttpResponse apiResponse = HttpClient.newAuthorizedRequest(ApiClient.getEphemeralsUrl()).post(ephemeral);
            // Apart from the optional toast, a failed response has no effect and is not retried.
            if (!apiResponse.isSuccessful() && showErrorToast) {
                ToastService.showFormatted(R.string.toast_error);
            }
        }
    }

    public static void sendEphemeral(JSONObject ephemeral) {
        sendEphemeralWithErrorToast(ephemeral, false);
    }

    public static void sendEphemeralWithErrorToast(JSONObject ephemeral, boolean showErrorToast) {
        try {
            Intent intent = new Intent(CyvirixApplication.instance, SendEphemeralService.class);
            intent.putExtra(Intent.EXTRA_TEXT, ephemeral.toString());
            intent.putExtra("show_error_toast", showErrorToast);
            CyvirixApplication.instance.startService(intent);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
