/*
 * Reads the log file in full and posts it to the API's email endpoint, with the account name as
 * reply address and in the subject. uploadLog only starts the service. processIntent does nothing
 * without an account and throws a QuietException when the server rejects the upload.
 */
package com.cyvirix.android.etc;

import android.accounts.Account;
import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.substruct.util.QuietException;
import com.cyvirix.android.ApiEndpoints;

import app.util.AccountUtil;
import app.util.HttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogService extends BaseIntentService {
    @Override
    protected final void processIntent(Intent intent) throws IOException, JSONException {
        if (!AccountUtil.hasAccount()) {
            return;
        }

        File log_file = LogBroadcastReceiver.getLogFile();
        Account account = AccountUtil.getAccount();
        BufferedSource log = null;
        try {
            // The whole file is read into one string before anything is sent. The finally block
            // closes the source on every path, including a failed read or post.
            log = Okio.buffer(Okio.source(new FileInputStream(log_file)));

            String log_content = log.readUtf8();
            JSONObject email = new JSONObject();
            email.put("reply_to", account.name);
            email.put("subject", "Android log file requested for " + account.name);
            email.put("body", "");
            email.put("data", log_content);

            HttpClient.ApiResponse response = HttpClient.newAuthorizedRequest(ApiEndpoints.getEmailUrl()).post(email);
            // Any non-success status becomes a QuietException carrying the status code, so the
            // failure reaches the caller of processIntent instead of passing silently.
            if (!response.isSuccessful()) {
                throw new QuietException("Uploading log file failed, server returned " + response.getStatusCode());
            }
        } finally {
            if (log != null) {
                log.close();
            }
        }
    }

    public static void uploadLog() {
        CyvirixApplication.instance.startService(new Intent(CyvirixApplication.instance, UploadLogService.class));
    }
}
