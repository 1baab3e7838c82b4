/*
 * Sends an authenticated DELETE to the URL carried in Intent.EXTRA_TEXT, used exactly as given.
 * Any unsuccessful response throws a QuietException that names the status code.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.util.QuietException;

public class DeleteStreamService extends BaseIntentService {
    public DeleteStreamService() {
        super("DeleteStreamService");
    }

    @Override
    protected final void handleIntent(Intent intent) throws QuietException {
        // The extra holds a full URL, not an id, so callers must build it themselves.
        String url = intent.getStringExtra(Intent.EXTRA_TEXT);
        Requests.Response response = Requests.createAuthenticated(url).delete();

        if (!response.isSuccessful()) {
            throw new QuietException("Deleting failed, server returned " + response.getStatusCode());
        }
    }
}
