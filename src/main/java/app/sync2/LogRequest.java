package app.sync2;

import com.cyvirix.android.etc.LogBroadcastReceiver;

import java.io.File;
import java.io.IOException;

import app.resources.ApiClient;
import app.util.AccountUtil;
import app.util.BackgroundTask;
import app.util.HttpClient;
import app.util.HttpClient.HttpResponse;
import app.util.WrappedException;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a remote "log_request": stores this device's log file on the server under "log_<device iden>".
 */
public class LogRequest extends BackgroundTask {
    @Override
    protected void performWork() throws IOException, JSONException {
        File logFile = LogBroadcastReceiver.getLogFile();
        if (!AccountUtil.hasAccount() || !logFile.exists()) {
            return;
        }

        JSONObject log = new JSONObject();
        log.put("key", "log_" + AccountUtil.getDeviceIden());
        try (BufferedSource source = Okio.buffer(Okio.source(logFile))) {
            log.put("data", source.readUtf8());
        }

        HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.getApiUrl()).post(log);
        if (!response.isSuccessful()) {
            throw new WrappedException("Uploading log file failed, server returned " + response.getStatusCode());
        }
    }
}
