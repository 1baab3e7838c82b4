package com.cyvirix.android.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.notifications.mirroring.NotificationMirroringService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {
    private static List<JSONObject> ephemerals(String apiKey, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (TestServer.server.getEphemerals(apiKey).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return TestServer.server.getEphemerals(apiKey);
    }

    @Test
    public void ringingMirrorsIncomingCallAndIdleDismissesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String apiKey = TestServer.signIn("caller@example.com");
        AccountUtil.UserSettings.putBoolean("mirroring_enabled", true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMirroringService.class).flattenToString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550100"));
        ShadowLooper.idleMainLooper();
        JSONObject mirror = ephemerals(apiKey, 1).get(0).getJSONObject("push");
        assertEquals("mirror", mirror.getString("type"));
        assertEquals(app.getString(R.string.label_incoming_call), mirror.getString("title"));
        assertEquals("+15550100", mirror.getString("body"));
        assertEquals("6", mirror.getString("notification_id"));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        JSONObject dismissal = ephemerals(apiKey, 2).get(1).getJSONObject("push");
        assertEquals("dismissal", dismissal.getString("type"));
        assertEquals("6", dismissal.getString("notification_id"));
    }
}
