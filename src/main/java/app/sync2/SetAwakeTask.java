/*
 * Reports this device's awake flag to the device endpoint as JSON with "guid" and "awake". It does
 * nothing without an account or a device iden, and a failed request is only logged.
 */
package app.sync2;

import android.text.TextUtils;

import app.resources.ApiClient;
import app.util.AccountUtil;
import app.util.BackgroundTask;
import app.util.HttpClient;
import app.util.HttpClient.HttpResponse;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAwakeTask extends BackgroundTask {

    private boolean awake;

    public SetAwakeTask(boolean awake) {
        this.awake = awake;
    }

    @Override
    protected void performWork() throws JSONException {
        if (!AccountUtil.hasAccount()) {
            return;
        }

        String guid = AccountUtil.getDeviceIden();
        // A null or empty device iden sends nothing.
        if (TextUtils.isEmpty(guid)) {
            return;
        }

        Logger.logDebug("Setting awake to " + this.awake);
        JSONObject json = new JSONObject();
        json.put("guid", guid);
        json.put("awake", this.awake);

        HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.deviceUrl()).post(json);
        if (!response.isSuccessful()) {
            Logger.logInfo("Failed to update awake state to " + this.awake);
        }
    }
}
