/*
 * Sends a pong to the server as an ephemeral push. start() launches the service with a bare
 * intent. processIntent builds a pong push that names this device's stored iden, wraps it in a
 * push-type request and posts it with an authorized request. The response is not checked.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;
import app.resources.ApiClient;
import com.cyvirix.android.base.BaseIntentService;
import app.util.HttpClient;
import app.util.Prefs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PongService extends BaseIntentService {
    public static void start() {
        Intent intent = new Intent(CyvirixApplication.instance, PongService.class);
        CyvirixApplication.instance.startService(intent);
    }

    @Override
    protected final void processIntent(Intent intent) throws IOException, JSONException {
        JSONObject push = new JSONObject();
        push.put("type", "pong");
        push.put("device_iden", Prefs.getString("device_iden"));

        JSONObject pushRequestJson = new JSONObject();
        pushRequestJson.put("type", "push");
        pushRequestJson.put("push", push);

        HttpClient.newAuthorizedRequest(ApiClient.ephemeralsUrl()).post(pushRequestJson);
    }
}
