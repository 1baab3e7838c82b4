/*
 * Marks one push as dismissed on the server. The push named by the intent's data URI is loaded,
 * and its `iden` goes into the request path of a POST whose JSON body is {"dismissed": true}. The
 * request carries a bearer token for the first account, and any status but 200 is thrown as an
 * IOException.
 */
package com.cyvirix.android.pushes.services;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;

import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.util.AccountUtils;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Request;
import com.cyvirix.substruct.network.Response;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONObject;

public class MarkDismissedService extends BaseIntentService {

    private static final String TAG = "MarkDismissedService";

    public MarkDismissedService() {
        super(MarkDismissedService.class.getSimpleName());
    }

    @Override
    protected void handleIntent(Intent intent) throws Exception {
        final Uri pushUri = intent.getData();
        final Push push = Push.load(pushUri);

        JSONObject json = new JSONObject();
        json.put("dismissed", true);

        // blockingGetAuthToken blocks this worker thread until a token is ready. Passing true lets
        // AccountManager show a notification if the user must sign in again.
        String authToken = AccountManager.get(this).blockingGetAuthToken(AccountUtils.getFirstAccount(), "default", true);

        Request request = new Request.Builder(Request.Method.POST).url(String.format("https://api.cyvirix.com/v2/pushes/%s", push.iden))
                .headers(Collections.singletonMap("Authorization", "Bearer " + authToken)).contentType(Request.ContentType.JSON).body(json.toString()).build();

        Response response = request.execute();

        // Only exactly 200 counts as success, so a 201 or 204 is thrown too.
        if (response.statusCode != 200) {
            throw new IOException("Server returned " + response.statusCode);
        }
    }
}
