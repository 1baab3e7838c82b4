package com.cyvirix.android.etc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.cyvirix.android.ApiConfig;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.util.ApiClient;
import com.cyvirix.android.util.BitmapEncoder;
import com.cyvirix.android.util.Crypto;
import com.cyvirix.android.util.Prefs;
import com.cyvirix.android.util.Settings;

import java.io.IOException;

import org.a.a.g_2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a 128 x 128 thumbnail of a local image and sends it as an ephemeral push to the user's
 * stream, encrypted when encryption is on.
 */
public class ThumbnailRequestService extends BaseIntentService {
    private static final String EXTRA_FILE_PATH = "file_path";
    private static final int SIZE = 128;

    @Override
    protected final void handleIntent(Intent intent) throws IOException, g_2, JSONException {
        // Thumbnails are served only while remote file access is enabled.
        if (!Prefs.getBoolean("remote_files_enabled")) {
            return;
        }

        String file_path = intent.getStringExtra(EXTRA_FILE_PATH);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image dimensions, so no pixel memory is allocated for
        // large files.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file_path, opts);
        // BitmapFactory reports -1 for width or height when the file cannot be decoded as an
        // image.
        if (opts.outHeight == -1 || opts.outWidth == -1) {
            return;
        }

        opts.inJustDecodeBounds = false;
        // Decoding at a reduced sample size keeps memory bounded before the image is cropped to
        // SIZE x SIZE.
        opts.inSampleSize = Settings.calculateInSampleSize(opts, SIZE, SIZE);
        Bitmap bmp = BitmapFactory.decodeFile(file_path, opts);
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bmp, SIZE, SIZE);
        if (bmp == null) {
            return;
        }

        JSONObject payload = new JSONObject();
        payload.put("type", "remote_thumbnail");
        payload.put("source_user_iden", Prefs.getString("user_iden"));
        payload.put("source_device_iden", Prefs.getString("device_iden"));
        payload.put("path", file_path);
        payload.put("thumbnail", BitmapEncoder.encodeCompressed(thumbnail, 0, SIZE, 10000));

        JSONObject push = new JSONObject();
        push.put("type", "push");
        // With encryption on, the whole payload becomes ciphertext. Only "type" and "targets" stay
        // readable.
        if (Crypto.isEnabled()) {
            JSONObject encrypted = new JSONObject();
            encrypted.put("encrypted", true);
            encrypted.put("ciphertext", Crypto.encrypt(payload.toString()));
            push.put("push", encrypted);
        } else {
            push.put("push", payload);
        }

        JSONArray targets = new JSONArray();
        targets.put("stream");
        push.put("targets", targets);

        ApiClient.request(ApiConfig.ephemeralsUrl()).post(push);
    }

    public static void requestThumbnail(String file_path) {
        Intent intent = new Intent(CyvirixApplication.context, ThumbnailRequestService.class);
        intent.putExtra(EXTRA_FILE_PATH, file_path);
        CyvirixApplication.context.startService(intent);
    }
}
