/*
 * Posts an empty authenticated request to the endpoint for sending app links, then shows one of
 * two toasts depending on whether the request succeeded.
 */
package com.cyvirix.android.explore;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseAsyncTask;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.services.ToastService;

public class EmailAppsLinkTask extends BaseAsyncTask {
    @Override
    protected final void runInBackground() {
        // Only a successful response counts as sent; any other outcome shows the failure message.
        if (Requests.createAuthenticated(ApiEndpoints.getSendAppLinksUrl()).postEmpty().isSuccessful()) {
            ToastService.showFormatted(R.string.message_explore_sent);
        } else {
            ToastService.showFormatted(R.string.message_explore_not_sent);
        }
    }
}
