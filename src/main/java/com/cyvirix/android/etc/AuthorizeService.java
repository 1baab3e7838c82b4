/*
 * Sends the user's answer to an authorization request from an intent service. The static approve
 * and deny helpers queue an intent carrying an action and extras. For approve, onHandleIntent asks
 * the OAuth authorize endpoint for a code and posts it as approved to the request named by the
 * token; for any other action it posts a denial. respond derives the state from whether a code is
 * present.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.text.TextUtils;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.CyvirixApplication;

import app.util.HttpClient;
import app.util.WrappedException;

import base.BaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeService extends BaseIntentService {
    @Override
    protected final void onHandleIntent(Intent intent) throws JSONException {
        String token = intent.getStringExtra("token");
        String clientId = intent.getStringExtra("client_id");
        String scope = intent.getStringExtra("scope");
        // Any action other than "approve" is handled as a denial, so the "deny" action needs no
        // separate check.
        if ("approve".equals(intent.getAction())) {
            JSONObject json = new JSONObject();
            json.put("client_id", clientId);
            json.put("scope", scope);
            json.put("response_type", "code");
            // Posts client_id, scope and response_type "code" as an authorized request. The code
            // in the reply is what respond passes on.
            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiEndpoints.oauthAuthorize()).post(json);
            if (response.isOk()) {
                respond(token, response.getJson().getString("code"));
            } else {
                // On a non-OK status nothing is posted to the authorization request on this path.
                throw new WrappedException("Unable to grant permission, server returned " + response.getStatusCode());
            }
        } else {
            respond(token, null);
        }
    }

    private static void respond(String token, String code) throws JSONException {
        JSONObject json = new JSONObject();
        // A null or empty code marks the request denied and leaves out the code field. For
        // example, respond(token, null) posts {"state":"denied"}.
        json.put("state", TextUtils.isEmpty(code) ? "denied":"approved");
        if (!TextUtils.isEmpty(code)) {
            json.put("code", code);
        }
        HttpClient.newRequest(ApiEndpoints.authorizationRequest(token)).post(json);
    }

    public static void approve(String clientId, String scope, String token) {
        Intent intent = new Intent(CyvirixApplication.instance, AuthorizeService.class);
        intent.setAction("approve");
        intent.putExtra("client_id", clientId);
        intent.putExtra("scope", scope);
        intent.putExtra("token", token);
        CyvirixApplication.instance.startService(intent);
    }

    public static void deny(String token) {
        Intent intent = new Intent(CyvirixApplication.instance, AuthorizeService.class);
        intent.setAction("deny");
        intent.putExtra("token", token);
        CyvirixApplication.instance.startService(intent);
    }
}
