/*
 * When remote files are enabled, confirms a remote file request by posting a
 * "remote_file_request_confirmed" ephemeral to the "stream" target. It then hands the local file
 * to PushIntentBuilder with the source tag as iden, and records an analytics event. The target
 * device is looked up in SyncCache and may be absent.
 */
package app.sync2;

import android.net.Uri;

import com.cyvirix.android.etc.SendPushReceiver.PushIntentBuilder;

import java.io.File;

import app.model.push.Device;
import app.resources.ApiClient;
import app.analytics.Analytics;
import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.AccountUtil.UserSettings;
import app.util.BackgroundTask;
import app.util.EndToEndCrypto;
import app.util.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendFileRequestTask extends BackgroundTask {

    private final String targetIden;
    private final String sourceTag;
    private final String filePath;

    public SendFileRequestTask(String targetIden, String sourceTag, String filePath) {
        this.targetIden = targetIden;
        this.sourceTag = sourceTag;
        this.filePath = filePath;
    }

    @Override
    protected void performWork() throws JSONException {
        if (!UserSettings.getBoolean("remote_files_enabled")) {
            return;
        }

        Device target = SyncCache.devices.find(this.targetIden);

        JSONObject data = new JSONObject();
        data.put("type", "remote_file_request_confirmed");
        data.put("source_user_iden", AccountUtil.getUserIden());
        data.put("source_device_iden", AccountUtil.getDeviceIden());
        data.put("path", this.filePath);
        // An unknown target iden leaves target_device_iden out, and setStream below then receives
        // null.
        if (target != null) {
            data.put("target_device_iden", target.iden);
        }

        JSONObject json = new JSONObject();
        json.put("type", "push");
        if (EndToEndCrypto.isEncryptionEnabled()) {
            JSONObject push = new JSONObject();
            push.put("encrypted", true);
            push.put("ciphertext", EndToEndCrypto.encrypt(data.toString()));
            // Unlike the other payload fields, "type" is repeated in plaintext beside the
            // ciphertext.
            push.put("type", "remote_file_request_confirmed");
            json.put("push", push);
        } else {
            json.put("push", data);
        }

        JSONArray targets = new JSONArray();
        targets.put("stream");
        json.put("targets", targets);

        // The response isn't checked, so the file push below is sent even if this confirmation
        // failed.
        HttpClient.newAuthorizedRequest(ApiClient.ephemeralsUrl()).post(json);

        new PushIntentBuilder()
                .setStream(target)
                .setFileUri(Uri.fromFile(new File(this.filePath)))
                .setIden(this.sourceTag)
                .send();

        Analytics.trackEvent("remote_file_request_recieved");
    }
}
