package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.ApiConfig;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.util.ApiClient;
import com.cyvirix.android.util.ApiResponse;
import com.cyvirix.android.util.NetworkState;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEphemeralService extends BaseIntentService {

    @Override
    protected final void handleIntent(Intent intent) throws IOException, JSONException {
        JSONObject ephemeral = new JSONObject(intent.getStringExtra(Intent.EXTRA_TEXT));

        boolean showErrorToast = intent.getBooleanExtra("show_error_toast", false);
        if (!NetworkState.isConnected() && showErrorToast) {
            ToastService.show(R.string.toast_no_connectivity);
        } else {
            ApiResponse apiResponse = ApiClient.request(ApiConfig.getEphemeralsUrl()).post(ephemeral);
            if (!apiResponse.isSuccessful() && showErrorToast) {
                ToastService.show(R.string.toast_error);
            }
        }
    }

    public static void sendEphemeral(JSONObject ephemeral) {
        sendEphemeralWithErrorToast(ephemeral, false);
    }

    public static void sendEphemeralWithErrorToast(JSONObject ephemeral, boolean showErrorToast) {
        try {
            Intent intent = new Intent(CyvirixApplication.context, SendEphemeralService.class);
            intent.putExtra(Intent.EXTRA_TEXT, ephemeral.toString());
            intent.putExtra("show_error_toast", showErrorToast);
            CyvirixApplication.context.startService(intent);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
