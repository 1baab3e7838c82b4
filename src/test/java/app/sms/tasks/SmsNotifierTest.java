package app.sms.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.gcm.GcmService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.util.AccountUtil;

/** J11 on the other side: the phone's sms_changed push notifies the newest text, never one from this device. */
@RunWith(RobolectricTestRunner.class)
public class SmsNotifierTest {
    private static void deliverSmsChanged(String sourceDevice) throws Exception {
        JSONObject push = new JSONObject().put("type", "sms_changed").put("source_device_iden", sourceDevice)
                .put("notifications", new JSONArray().put(new JSONObject().put("thread_id", "3")
                        .put("title", "Ann").put("body", "Dinner at 8?").put("timestamp", 1700000000L)));
        Robolectric.setupService(GcmService.class).onMessageReceived(new RemoteMessage(Collections.singletonMap(
                "json", new JSONObject().put("type", "push").put("push", push).toString())));
    }

    private static Notification awaitNotification(NotificationManager nm, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (shadowOf(nm).getNotification(11) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return shadowOf(nm).getNotification(11);
    }

    @Test
    public void smsChangedFromPhoneNotifiesButNotFromThisDevice() throws Exception {
        String apiKey = TestServer.signIn("notified@example.com");
        String phone = TestServer.server.call(apiKey, "POST", "/v2/devices", new JSONObject()
                .put("nickname", "Phone").put("type", "android").put("has_sms", true)).getString("iden");
        SyncReceiver.scheduleSync();
        long end = System.currentTimeMillis() + 10000;
        while (!(SyncReceiver.hasSyncCursor() && AccountUtil.getDeviceIden() != null) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // As the phone itself, its own push is not notified.
        String thisDevice = AccountUtil.getDeviceIden();
        AccountUtil.setDeviceIden(phone);
        deliverSmsChanged(phone);
        assertNull(awaitNotification(nm, 1500));
        AccountUtil.setDeviceIden(thisDevice);

        deliverSmsChanged(phone);
        Notification notification = awaitNotification(nm, 10000);
        assertEquals("Ann", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Dinner at 8?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(phone, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("stream_key"));
    }
}
