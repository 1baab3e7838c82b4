package com.cyvirix.android.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.sms.SmsNotificationDismissedService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.util.EndToEndCrypto;

/**
 * End-to-end encryption between devices: a text dismissal leaves this phone encrypted, and an encrypted push
 * arriving on the stream is read with the right password, or raises the notification the code names.
 */
@RunWith(RobolectricTestRunner.class)
public class EndToEndStreamTest {
    private static Intent problem() {
        NotificationManager manager = (NotificationManager) CyvirixApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(13);
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void encryptedOnTheWayOutAndWrongOrMissingPasswordNotifies() throws Exception {
        String key = TestServer.signIn("e2e@example.com");
        EndToEndCrypto.setPassword("secret");

        // Started the way the system starts it.
        Robolectric.buildService(SmsNotificationDismissedService.class, SmsNotificationDismissedService.createIntent())
                .create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (TestServer.server.getEphemerals(key).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        List<JSONObject> sent = TestServer.server.getEphemerals(key);
        JSONObject push = sent.get(sent.size() - 1).getJSONObject("push");
        assertTrue(push.getBoolean("encrypted"));
        assertEquals("dismissal", new JSONObject(EndToEndCrypto.decrypt(push.getString("ciphertext"))).getString("type"));

        String message = new JSONObject().put("type", "push").put("push", push).toString();
        StreamingListener listener = new StreamingListener(null);
        listener.onMessage(null, message);
        assertNull(problem());

        EndToEndCrypto.setPassword("wrong");
        listener.onMessage(null, message);
        assertTrue(problem().getBooleanExtra("end_to_end_password_mismatch", false));

        EndToEndCrypto.setPassword("");
        assertNull(problem());
        listener.onMessage(null, message);
        assertTrue(problem().getBooleanExtra("end_to_end_no_password", false));
    }
}
