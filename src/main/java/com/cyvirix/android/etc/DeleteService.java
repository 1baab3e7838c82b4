/*
 * Sends an authorized DELETE to the URL given as EXTRA_TEXT. Without a network connection it only
 * shows a toast and makes no request.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseIntentService;
import app.util.HttpClient;
import com.cyvirix.substruct.util.QuietException;
import com.cyvirix.substruct.network.NetworkUtils;
import com.cyvirix.substruct.services.ToastService;

import java.io.IOException;

public class DeleteService extends BaseIntentService {
    @Override protected final void processIntent(Intent intent) throws IOException {
        if (!NetworkUtils.isConnected()) ToastService.showFormatted(R.string.toast_no_connectivity);
        else {
            // The extra is used directly as the request URL.
            String iden = intent.getStringExtra(Intent.EXTRA_TEXT);
            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(iden).delete();
            // A non-success status surfaces as QuietException.
            if (!response.isSuccessful()) throw new QuietException("Deleting failed, server returned " + response.getStatusCode());
        }
    }
}
