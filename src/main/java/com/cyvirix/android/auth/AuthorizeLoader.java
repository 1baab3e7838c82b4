/*
 * Fetches the public description of an OAuth client in loadInBackground. It returns null on any
 * failure, so the caller can treat null as the error case.
 */
package com.cyvirix.android.auth;

import android.content.Context;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.models.PublicClient;
import app.base.BaseLoader;
import app.util.CrashReporter;
import app.util.HttpClient;

import org.json.JSONObject;

public class AuthorizeLoader extends BaseLoader<PublicClient> {
    private final String token;
    private final String clientId;

    @Override
    public final PublicClient loadInBackground() {
        return loadClient();
    }

    public AuthorizeLoader(Context context, String token, String clientId) {
        super(context);
        this.token = token;
        this.clientId = clientId;
    }

    private PublicClient loadClient() {
        try {
            HttpClient.HttpResponse response = HttpClient.newRequest(ApiEndpoints.publicClient(clientId)).get();
            if (response.isOk()) {
                JSONObject json = response.getJson();
                // The requested client_id is added to the response body because
                // PublicClient.fromJson requires that key. A missing name still throws and ends in
                // null.
                json.put("client_id", clientId);
                return PublicClient.fromJson(json);
            }
        } catch (Exception e) {
            // Any failure, including a JSONException from parsing, is reported and then falls
            // through to the null return.
            CrashReporter.reportException(e);
        }
        return null;
    }
}
