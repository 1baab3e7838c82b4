package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.util.ApiClient;
import com.cyvirix.android.util.ApiException;
import com.cyvirix.android.util.ApiResponse;
import com.cyvirix.android.util.NetworkState;

import java.io.IOException;

public class DeleteService extends BaseIntentService {
    @Override protected final void handleIntent(Intent intent) throws IOException {
        // When offline, a toast is shown and no request is made or queued.
        if (!NetworkState.isConnected()) ToastService.show(R.string.toast_no_connectivity);
        else {
            String iden = intent.getStringExtra(Intent.EXTRA_TEXT);
            // The extra is used directly as the request target.
            ApiResponse response = ApiClient.authenticated(iden).delete();
            // A non-success status surfaces as ApiException.
            if (!response.isSuccessful()) throw new ApiException("Deleting failed, server returned " + response.getStatusCode());
        }
    }
}
