/*
 * Answers a remote request for a local file when the "remote_files_enabled" user setting is on. It
 * first posts a "remote_file_request_confirmed" ephemeral naming the path, then hands the file
 * itself to a push built by PushIntentBuilder. startFileRequest packs the stream key, the request
 * iden and the path into the intent, and processIntent unpacks them. When the setting is off,
 * nothing is sent.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.net.Uri;

import app.resources.ApiClient;
import com.cyvirix.android.CyvirixApplication;
import app.analytics.Analytics;
import app.sync.SyncCache;
import app.model.push.Device;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.etc.SendPushReceiver.PushIntentBuilder;
import app.util.HttpClient;
import app.util.EndToEndCrypto;
import app.util.AccountUtil;

import java.io.File;
import java.io.IOException;

import crypto.CryptoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileRequestService extends BaseIntentService {

    @Override
    protected final void processIntent(Intent intent) throws IOException, CryptoException, JSONException {
        if (AccountUtil.UserSettings.getBoolean("remote_files_enabled")) {
            // The device is looked up by stream key and is null when no cached device has that
            // key; in that case the confirmation carries no target_device_iden.
            Device device = SyncCache.devices.getByKey(intent.getStringExtra("stream_key"));
            String filePath = intent.getStringExtra("file_path");
            String streamIden = intent.getStringExtra(Intent.EXTRA_TEXT);
            JSONObject requestConfirmedJson = new JSONObject();
            requestConfirmedJson.put("type", "remote_file_request_confirmed");
            requestConfirmedJson.put("source_user_iden", AccountUtil.getUserIden());
            requestConfirmedJson.put("source_device_iden", AccountUtil.getDeviceIden());
            requestConfirmedJson.put("path", filePath);
            if (device != null) {
                requestConfirmedJson.put("target_device_iden", device.iden);
            }
            JSONObject confirmEphemeral = new JSONObject();
            confirmEphemeral.put("type", "push");
            // With encryption on, the whole confirmation is encrypted as one string, and the
            // wrapper repeats "type" in clear beside the ciphertext and the "encrypted" flag.
            if (EndToEndCrypto.isEncryptionEnabled()) {
                JSONObject encrypted = new JSONObject();
                encrypted.put("encrypted", true);
                encrypted.put("ciphertext", EndToEndCrypto.encrypt(requestConfirmedJson.toString()));
                encrypted.put("type", "remote_file_request_confirmed");
                confirmEphemeral.put("push", encrypted);
            } else {
                confirmEphemeral.put("push", requestConfirmedJson);
            }
            JSONArray targets = new JSONArray();
            targets.put("stream");
            confirmEphemeral.put("targets", targets);
            // The confirmation is posted before the file push starts, so if this post throws, the
            // exception leaves processIntent and the file is never sent.
            HttpClient.newAuthorizedRequest(ApiClient.ephemeralsUrl()).post(confirmEphemeral);

            PushIntentBuilder fileRequest = new PushIntentBuilder();
            // The request iden from EXTRA_TEXT becomes the push iden, and the file URI is built
            // straight from the requested path.
            fileRequest.setStream(device).setFileUri(Uri.fromFile(new File(filePath))).setIden(streamIden).send();
            Analytics.trackEvent("remote_file_request_recieved");
        }
    }

    public static void startFileRequest(String stream, String iden, String path) {
        Intent intent = new Intent(CyvirixApplication.instance, FileRequestService.class);
        intent.putExtra("stream_key", stream);
        intent.putExtra(Intent.EXTRA_TEXT, iden);
        intent.putExtra("file_path", path);
        CyvirixApplication.instance.startService(intent);
    }

}
