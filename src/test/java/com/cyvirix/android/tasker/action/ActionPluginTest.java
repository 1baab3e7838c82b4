package com.cyvirix.android.tasker.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.providers.quatedor.QuatedorProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.model.push.Device;
import app.sync.SyncCache;

@RunWith(RobolectricTestRunner.class)
public class ActionPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static JSONObject find(JSONArray pushes, String title) throws Exception {
        for (int i = 0; i < pushes.length(); i++) {
            if (title.equals(pushes.getJSONObject(i).optString("title"))) return pushes.getJSONObject(i);
        }
        return null;
    }

    private void fire(Bundle saved) {
        app.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .setComponent(new ComponentName(app, FireReceiver.class))
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", saved));
    }

    @Test
    public void savedActionFiredByTaskerSendsThePushToTheChosenDevice() throws Exception {
        String apiKey = TestServer.signIn("tasker-action@example.com");
        JSONObject device = TestServer.server.call(apiKey, "POST", "/v2/devices", new JSONObject().put("nickname", "Desk").put("type", "windows"));
        QuatedorProvider.insertSyncable(new Device(device), device);
        SyncCache.clearCaches();

        EditActivity activity = Robolectric.buildActivity(EditActivity.class, new Intent()).setup().get();
        ((TextView) activity.findViewById(R.id.title)).setText("From Tasker");
        ((TextView) activity.findViewById(R.id.body)).setText("Battery low http://status.test/");
        Spinner to = activity.findViewById(R.id.to);
        for (int i = 0; i < to.getCount(); i++) {
            if (device.getString("iden").equals(((TargetSpinnerAdapter) to.getAdapter()).getItem(i).getIden())) to.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Save, as a user taps it in the screen's toolbar.
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.twofortyfouram_locale_menu_save, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle saved = shadowOf(activity).getResultIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        assertEquals("link", saved.getString("com.cyvirix.android.tasker.PUSH_TYPE"));

        // Editing it again, the host hands the saved settings back in its BUNDLE extra.
        EditActivity again = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", saved)).setup().get();
        assertEquals("Battery low http://status.test/", ((TextView) again.findViewById(R.id.body)).getText().toString());

        // Tasker fires the saved action; the push goes out through the app's send path.
        fire(saved);
        JSONObject sent = null;
        for (long end = System.currentTimeMillis() + 10000; sent == null && System.currentTimeMillis() < end; ) {
            // Runs the debounced sync that sends the queued push.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            sent = find(TestServer.server.call(apiKey, "GET", "/v2/pushes", null).getJSONArray("pushes"), "From Tasker");
            if (sent == null) Thread.sleep(50);
        }
        assertEquals("Battery low", sent.getString("body"));
        assertEquals("http://status.test/", sent.getString("url"));
        assertEquals(device.getString("iden"), sent.getString("target_device_iden"));

        // A bundle without an account name is not acted on.
        Bundle invalid = new Bundle(saved);
        invalid.remove("com.cyvirix.android.tasker.ACCOUNT_NAME");
        invalid.putString("com.cyvirix.android.tasker.TITLE", "Not sent");
        fire(invalid);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertNull(find(TestServer.server.call(apiKey, "GET", "/v2/pushes", null).getJSONArray("pushes"), "Not sent"));
    }
}
