package com.cyvirix.android.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Telephony;

import com.cyvirix.android.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import app.resources.Features;
import app.util.AccountUtil;

/** J11: texts in the host's SMS store reach the stand-in when an SMS arrives. */
@RunWith(RobolectricTestRunner.class)
public class SmsSyncTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }

    static String signInPhone(String email) throws Exception {
        String apiKey = TestServer.signInPhone(email);
        AccountUtil.UserSettings.putBoolean("sms_sync_enabled", true);
        return apiKey;
    }

    /** Runs the main looper on until the stand-in holds the blob, or fails after 10 s. */
    static JSONObject awaitBlob(String apiKey, String key) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                return TestServer.server.call(apiKey, "POST", "/v3/get-permanent", new JSONObject().put("key", key));
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) throw new AssertionError("no blob " + key, e);
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void receivedSmsSyncsThreadsAndMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyStore.install();
        shadowOf(app).grantPermissions(Features.SMS_PERMISSIONS);
        String apiKey = signInPhone("phone@example.com");

        ContentValues sms = new ContentValues();
        sms.put("address", "+15551234567");
        sms.put("body", "Hello from the phone");
        sms.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);

        new SmsReceiver().onReceive(app, new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));

        String iden = AccountUtil.getDeviceIden();
        JSONArray threads = awaitBlob(apiKey, iden + "_threads").getJSONObject("data").getJSONArray("threads");
        assertEquals(1, threads.length());
        JSONObject thread = threads.getJSONObject(0);
        assertEquals("+15551234567", thread.getJSONArray("recipients").getJSONObject(0).getString("address"));
        assertEquals("Hello from the phone", thread.getJSONObject("latest").getString("body"));
        assertEquals("incoming", thread.getJSONObject("latest").getString("direction"));

        JSONArray messages = awaitBlob(apiKey, iden + "_thread_" + thread.getString("id"))
                .getJSONObject("data").getJSONArray("thread");
        assertEquals("Hello from the phone", messages.getJSONObject(0).getString("body"));

        boolean changed = false;
        long end = System.currentTimeMillis() + 5000;
        while (!changed && System.currentTimeMillis() < end) {
            for (JSONObject e : TestServer.server.getEphemerals(apiKey)) {
                changed |= "sms_changed".equals(e.getJSONObject("push").optString("type"));
            }
            Thread.sleep(50);
        }
        assertTrue("sms_changed push", changed);

        // A later text in the thread is notified to the other devices, though the thread's id is that of its first.
        sms.put("body", "Second text");
        sms.put("date", System.currentTimeMillis() + 5000);
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);
        new SmsReceiver().onReceive(app, new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        String notified = null;
        for (end = System.currentTimeMillis() + 10000; notified == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            for (JSONObject e : TestServer.server.getEphemerals(apiKey)) {
                JSONArray list = e.getJSONObject("push").optJSONArray("notifications");
                if (list != null && list.length() > 0) notified = list.getJSONObject(0).getString("body");
            }
        }
        assertEquals("Second text", notified);

        // Wi-Fi returns: the system calls the default network callback (first on registration) and a sync follows.
        TestServer.settle();
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        shadowOf(app).clearBroadcastIntents();
        for (ConnectivityManager.NetworkCallback callback : network.getNetworkCallbacks()) {
            callback.onAvailable(null);
            callback.onAvailable(null);
        }
        assertTrue(java.util.Arrays.stream(shadowOf(app).getBroadcastIntents().toArray(new Intent[0])).anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(SmsSyncReceiver.class.getName())));
    }

    @Test
    public void withoutSmsPermissionsSyncAsksForThemAndUploadsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyStore.install();
        String apiKey = signInPhone("noperm@example.com");
        ContentValues sms = new ContentValues();
        sms.put("address", "+15557654321");
        sms.put("body", "Unseen");
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);

        SmsSyncReceiver.requestSync();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(nm).getNotification(10) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        Notification notification = shadowOf(nm).getNotification(10);
        assertEquals("SMS permissions are needed to sync your texts",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("com.cyvirix.android.VIEW_SMS", shadowOf(notification.contentIntent).getSavedIntent().getAction());
        try {
            TestServer.server.call(apiKey, "POST", "/v3/get-permanent",
                    new JSONObject().put("key", AccountUtil.getDeviceIden() + "_threads"));
            throw new AssertionError("threads uploaded without SMS permissions");
        } catch (java.io.IOException expected) {
            // 404: nothing stored
        }
    }
}
