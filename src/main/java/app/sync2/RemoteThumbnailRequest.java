package app.sync2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import app.resources.ApiClient;
import app.util.AccountUtil;
import app.util.AccountUtil.UserSettings;
import app.util.AndroidUtils;
import app.util.BackgroundTask;
import app.util.BitmapEncoder;
import app.util.EndToEndCrypto;
import app.util.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a remote "remote_thumbnail_request": a 128 x 128 thumbnail of a local image, sent as an ephemeral to the
 * stream, encrypted when encryption is on.
 */
public class RemoteThumbnailRequest extends BackgroundTask {
    private static final int SIZE = 128;

    private final String path;

    public RemoteThumbnailRequest(String path) {
        this.path = path;
    }

    @Override
    protected void performWork() throws JSONException {
        // Thumbnails are served only while remote file access is enabled.
        if (!UserSettings.getBoolean("remote_files_enabled")) {
            return;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outHeight == -1 || opts.outWidth == -1) {
            return;
        }

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = AndroidUtils.calculateInSampleSize(opts, SIZE, SIZE);
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return;
        }
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, SIZE, SIZE);

        JSONObject data = new JSONObject();
        data.put("type", "remote_thumbnail");
        data.put("source_user_iden", AccountUtil.getUserIden());
        data.put("source_device_iden", AccountUtil.getDeviceIden());
        data.put("path", path);
        data.put("thumbnail", BitmapEncoder.encodeBitmapWithLimit(thumbnail, 0, SIZE, 10000));

        JSONObject json = new JSONObject();
        json.put("type", "push");
        if (EndToEndCrypto.isEncryptionEnabled()) {
            JSONObject push = new JSONObject();
            push.put("encrypted", true);
            push.put("ciphertext", EndToEndCrypto.encrypt(data.toString()));
            json.put("push", push);
        } else {
            json.put("push", data);
        }

        JSONArray targets = new JSONArray();
        targets.put("stream");
        json.put("targets", targets);

        HttpClient.newAuthorizedRequest(ApiClient.ephemeralsUrl()).post(json);
    }
}
