package com.cyvirix.android.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvirix.android.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.util.Prefs;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J11, MMS media: a picture part is uploaded and its URL kept for the next sync; a failed upload is retried. */
@RunWith(RobolectricTestRunner.class)
public class UploadMmsReceiverTest {
    /** Runs the main looper until the condition holds, or 10 s have passed. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void mmsPictureIsUploadedAfterAFailedTryAndItsUrlKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.signIn("mms@example.com");
        TelephonyStore.install();
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4};
        File file = new File(app.getCacheDir(), "part-5");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        ContentValues part = new ContentValues();
        part.put("mid", 12);
        part.put("ct", "image/jpeg");
        part.put("_data", file.getPath());
        Uri partUri = app.getContentResolver().insert(Uri.parse("content://mms/part"), part);
        String kvKey = partUri + "_url";
        // Message 12 of thread 3 is that thread's latest as last synced.
        synchronized (SmsSync.class) {
            SmsSync.latestMessages.put("3", new JSONObject().put("id", "12"));
        }

        // The sync reads the message while the API refuses the upload (404): the upload fails, and the thread's
        // latest message is forgotten, so the next sync uploads the thread's messages again.
        String api = System.getProperty("cyvirix.api");
        System.setProperty("cyvirix.api", api + "/unreachable");
        MmsCache.getInfo(3, "12");
        waitFor(() -> {
            synchronized (MmsCache.class) {
                return !MmsCache.uploadingUris.contains(partUri);
            }
        });
        System.setProperty("cyvirix.api", api);
        synchronized (SmsSync.class) {
            assertFalse("thread 3 left for the next sync", SmsSync.latestMessages.has("3"));
        }

        // The next sync reads it again and uploads the picture.
        MmsCache.getInfo(3, "12");
        waitFor(() -> !TextUtils.isEmpty(Prefs.getString(kvKey)));
        String url = Prefs.getString(kvKey);
        assertFalse("url kept", TextUtils.isEmpty(url));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(picture, response.body().bytes());
        }
    }
}
