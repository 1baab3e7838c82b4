/*
 * Tells the server one push is dismissed: it reads the push from the data URI and POSTs
 * {"dismissed": true} to that push's /v2/pushes entry with the first account's token. On a 200 it
 * notifies observers of the pushes URI; the local row itself is not changed.
 */
package com.cyvirix.android.etc;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;

import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.util.AccountUtils;
import com.cyvirix.android.util.ApiRequest;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Request;
import com.cyvirix.substruct.network.Response;
import com.cyvirix.substruct.util.QuietException;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkDismissedService extends BaseIntentService {
    public MarkDismissedService() {
        super("MarkDismissedService");
    }

    @Override
    protected final void doWork(Intent intent) throws AuthenticatorException, OperationCanceledException, IOException,
            JSONException {
        // The push is read from the data URI; its account is the signed-in one.
        Push push = Push.fromUri(intent.getData());
        JSONObject request = new JSONObject();
        request.put("dismissed", true);
        // AccountUtils.getFirstAccount supplies both the token's account and the request's
        // account.
        String token = AccountManager.get(this).blockingGetAuthToken(AccountUtils.getFirstAccount(), "default",
                true);
        Response response = new ApiRequest(Request.Method.POST,
                String.format(Locale.US, "https://api.cyvirix.com/v2/pushes/%s", push.iden), AccountUtils.getFirstAccount())
                .setAuthToken(token).setBody(Request.ContentType.JSON, request.toString()).execute();
        // Any other status, say 404, throws QuietException with that code in its message, and no
        // change is notified.
        if (response.statusCode != 200) {
            throw new QuietException("Marking push dismissed failed, server returned " + response.statusCode);
        }
        // With syncToNetwork false, observers such as the DashClock extension's content watch
        // re-query, but no sync is requested.
        getContentResolver().notifyChange(PushesContract.CONTENT_URI, null, false);
    }
}
