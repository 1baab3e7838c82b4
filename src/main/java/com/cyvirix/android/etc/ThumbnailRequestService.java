/*
 * Builds a small thumbnail of a local image file and posts it as an ephemeral push targeted at
 * "stream", with the file path and this user's and device's idens. requestThumbnail passes the
 * path in an intent extra. processIntent decodes the file twice, first for bounds and then
 * downsampled, crops it to a 128-pixel square, encodes it and wraps the payload, encrypted when
 * end-to-end encryption is on. Nothing is sent when remote files are disabled or the file cannot
 * be decoded as an image.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import app.resources.ApiClient;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import app.util.HttpClient;
import app.util.BitmapEncoder;
import app.util.EndToEndCrypto;
import app.util.Prefs;
import app.util.AndroidUtils;

import java.io.IOException;

import crypto.CryptoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailRequestService extends BaseIntentService {
    private static final String EXTRA_FILE_PATH = "file_path";
    /**
     * The target edge in pixels for the sample-size calculation and the square crop, and also
     * passed to the encoder.
     */
    private static final int SIZE = 128;

    @Override
    protected final void processIntent(Intent intent) throws IOException, CryptoException, JSONException {
        if (!Prefs.getBoolean("remote_files_enabled")) {
            return;
        }

        String file_path = intent.getStringExtra(EXTRA_FILE_PATH);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds-only pass reads width and height without allocating pixels. BitmapFactory
        // leaves outWidth and outHeight at -1 when it cannot decode the file, which ends the
        // request quietly.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file_path, opts);
        if (opts.outHeight == -1 || opts.outWidth == -1) {
            return;
        }

        opts.inJustDecodeBounds = false;
        // The sample size is derived from the real dimensions read above, so the full decode
        // allocates close to what a 128 by 128 result needs rather than the full image.
        opts.inSampleSize = AndroidUtils.calculateInSampleSize(opts, SIZE, SIZE);
        Bitmap bmp = BitmapFactory.decodeFile(file_path, opts);
        // extractThumbnail scales and center-crops to exactly SIZE by SIZE, so a non-square image
        // loses its outer edges.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bmp, SIZE, SIZE);
        if (bmp == null) {
            return;
        }

        JSONObject payload = new JSONObject();
        payload.put("type", "remote_thumbnail");
        payload.put("source_user_iden", Prefs.getString("user_iden"));
        payload.put("source_device_iden", Prefs.getString("device_iden"));
        payload.put("path", file_path);
        payload.put("thumbnail", BitmapEncoder.encodeBitmapWithLimit(thumbnail, 0, SIZE, 10000));

        JSONObject push = new JSONObject();
        push.put("type", "push");
        // With encryption on, the whole payload JSON becomes one ciphertext marked encrypted, so
        // the path and idens travel only inside it.
        if (EndToEndCrypto.isEncryptionEnabled()) {
            JSONObject encrypted = new JSONObject();
            encrypted.put("encrypted", true);
            encrypted.put("ciphertext", EndToEndCrypto.encrypt(payload.toString()));
            push.put("push", encrypted);
        } else {
            push.put("push", payload);
        }

        JSONArray targets = new JSONArray();
        targets.put("stream");
        push.put("targets", targets);

        HttpClient.newAuthorizedRequest(ApiClient.ephemeralsUrl()).post(push);
    }

    public static void requestThumbnail(String file_path) {
        Intent intent = new Intent(CyvirixApplication.instance, ThumbnailRequestService.class);
        intent.putExtra(EXTRA_FILE_PATH, file_path);
        CyvirixApplication.instance.startService(intent);
    }
}
