/*
 * Reports to the server whether the app is awake. setAwake starts the service with an awake extra,
 * and processIntent stores it in the static awake field and posts it with the device iden to the
 * device endpoint.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.text.TextUtils;

import app.resources.ApiClient;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import app.util.HttpClient;
import com.cyvirix.substruct.util.L;
import app.util.Prefs;
import app.util.AccountUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AwakeService extends BaseIntentService {
    /**
     * Shared static state, updated before the account check, so it reflects the last request even
     * when nothing is sent.
     */
    public static boolean awake;

    @Override protected final void processIntent(Intent intent) throws IOException, JSONException {
        boolean newValue = intent.getBooleanExtra("awake", false);
        if (newValue) awake = true;
        else awake = false;

        // Nothing is sent without an account or a stored device_iden; a non-success reply is only
        // logged as a warning.
        if (AccountUtil.hasAccount()) {
            String deviceIden = Prefs.getString("device_iden");
            if (!TextUtils.isEmpty(deviceIden)) {
                L.info("Setting awake to " + awake);
                JSONObject requestJson = new JSONObject();
                requestJson.put("guid", deviceIden);
                requestJson.put("awake", awake);

                HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.deviceUrl()).post(requestJson);
                if (!response.isSuccessful()) L.warn("Failed to update awake state to " + awake);
            }
        }
    }

    public static void setAwake(boolean awake) {
        Intent intent = new Intent(CyvirixApplication.instance, AwakeService.class);
        intent.putExtra("awake", awake);
        CyvirixApplication.instance.startService(intent);
    }
}
