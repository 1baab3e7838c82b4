package com.cyvirix.android.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvirix.android.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.util.Prefs;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J11, MMS media: a picture part is uploaded and its URL kept for the next sync. */
@RunWith(RobolectricTestRunner.class)
public class UploadMmsReceiverTest {
    @Test
    public void mmsPictureIsUploadedAndItsUrlKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.signIn("mms@example.com");
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4};
        File file = new File(app.getCacheDir(), "part-5");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        String kvKey = "content://mms/part/5_url";
        Intent success = new Intent(app, FileUploadedReceiver.class).putExtra("type", 2)
                .putExtra(Intent.EXTRA_TEXT, "12").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://mms/part/5"))
                .putExtra("thread_id", "3").putExtra("kv_key", kvKey).putExtra("success", true);
        app.sendBroadcast(new Intent(app, UploadMmsReceiver.class).putExtra("file_path", file.getPath())
                .putExtra("file_type", "image/jpeg").putExtra("success_intent", success));

        long end = System.currentTimeMillis() + 10000;
        while (TextUtils.isEmpty(Prefs.getString(kvKey)) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        String url = Prefs.getString(kvKey);
        assertFalse("url kept", TextUtils.isEmpty(url));
        assertFalse("local copy removed", file.exists());
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(picture, response.body().bytes());
        }
    }
}
