package com.cyvirix.android.etc;

import android.accounts.Account;
import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.util.ApiClient;
import com.cyvirix.android.util.ApiException;
import com.cyvirix.android.util.ApiResponse;
import com.cyvirix.android.util.UserAccount;
import com.cyvirix.android.ApiConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emails the contents of the current log file through the API. The signed-in account name is used
 * as both the reply address and part of the subject.
 */
public class UploadLogService extends BaseIntentService {
    @Override
    protected final void handleIntent(Intent intent) throws IOException, JSONException {
        // Without a signed-in account there is no reply address, so nothing is sent.
        if (!UserAccount.isSignedIn()) {
            return;
        }

        File log_file = LogService.getLogFile();
        Account account = UserAccount.getAccount();
        // Declared outside the try so the finally block can close it even if reading or the
        // request fails.
        c.i log = null;
        try {
            log = c.q.a(c.q.a(new FileInputStream(log_file)));

            String log_content = log.o();
            JSONObject email = new JSONObject();
            email.put("reply_to", account.name);
            email.put("subject", "Android log file requested for " + account.name);
            email.put("body", "");
            email.put("data", log_content);

            ApiResponse response = ApiClient.request(ApiConfig.emailUrl()).post(email);
            // A rejected upload is raised as an exception instead of returning quietly.
            if (!response.isSuccess()) {
                throw new ApiException("Uploading log file failed, server returned " + response.getStatusCode());
            }
        } finally {
            if (log != null) {
                log.close();
            }
        }
    }

    public static void uploadLog() {
        CyvirixApplication.context.startService(new Intent(CyvirixApplication.context, UploadLogService.class));
    }
}
