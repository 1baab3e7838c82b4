package com.cyvirix.android.etc;

import android.content.Intent;
import android.net.Uri;

import com.cyvirix.android.ApiConfig;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.analytics.Analytics;
import com.cyvirix.android.models.ChatLookup;
import com.cyvirix.android.models.entities.Device;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.util.ApiClient;
import com.cyvirix.android.util.Crypto;
import com.cyvirix.android.util.Prefs;

import java.io.File;
import java.io.IOException;

import org.a.a.g_2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileRequestService extends BaseIntentService {

    @Override
    protected final void handleIntent(Intent intent) throws IOException, g_2, JSONException {
        if (Prefs.getBoolean("remote_files_enabled")) {
            Device device = ChatLookup.devices.get(intent.getStringExtra("stream_key"));
            String filePath = intent.getStringExtra("file_path");
            String streamIden = intent.getStringExtra(Intent.EXTRA_TEXT);
            JSONObject requestConfirmedJson = new JSONObject();
            requestConfirmedJson.put("type", "remote_file_request_confirmed");
            requestConfirmedJson.put("source_user_iden", Prefs.getString("user_iden"));
            requestConfirmedJson.put("source_device_iden", Prefs.getString("device_iden"));
            requestConfirmedJson.put("path", filePath);
            if (device != null) {
                requestConfirmedJson.put("target_device_iden", device.iden);
            }
            JSONObject confirmEphemeral = new JSONObject();
            confirmEphemeral.put("type", "push");
            if (Crypto.isEnabled()) {
                JSONObject encrypted = new JSONObject();
                encrypted.put("encrypted", true);
                encrypted.put("ciphertext", Crypto.encrypt(requestConfirmedJson.toString()));
                encrypted.put("type", "remote_file_request_confirmed");
                confirmEphemeral.put("push", encrypted);
            } else {
                confirmEphemeral.put("push", requestConfirmedJson);
            }
            JSONArray targets = new JSONArray();
            targets.put("stream");
            confirmEphemeral.put("targets", targets);
            ApiClient.request(ApiConfig.getEphemeralsUrl()).post(confirmEphemeral);

            UploadFileRequest fileRequest = new UploadFileRequest();
            fileRequest.setDevice(device).setUri(Uri.fromFile(new File(filePath))).setText(streamIden).send();
            Analytics.trackEvent("remote_file_request_recieved");
        }
    }

    public static void startFileRequest(String stream, String iden, String path) {
        Intent intent = new Intent(CyvirixApplication.context, FileRequestService.class);
        intent.putExtra("stream_key", stream);
        intent.putExtra(Intent.EXTRA_TEXT, iden);
        intent.putExtra("file_path", path);
        CyvirixApplication.context.startService(intent);
    }

}
