package com.cyvirix.android.tasker.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.providers.pushes.PushesProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.model.push.Push;

@RunWith(RobolectricTestRunner.class)
public class EventPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Saves the event screen the way Tasker's edit flow does and returns the saved bundle. */
    private Bundle configure(int type, String filter, int source) {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, new Intent()).setup().get();
        ((Spinner) activity.findViewById(R.id.push_type)).setSelection(type);
        ((EditText) activity.findViewById(R.id.text_filter)).setText(filter);
        ((Spinner) activity.findViewById(R.id.source)).setSelection(source);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.twofortyfouram_locale_menu_save, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB").contains(filter));
        return result.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
    }

    /** Tasker answers REQUEST_QUERY with QUERY_CONDITION carrying the pass-through data; returns the result code. */
    private int query(Bundle saved, Intent request) {
        Intent condition = new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION")
                .setComponent(new ComponentName(app, QueryReceiver.class))
                .putExtras(request)
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", saved);
        int[] code = {0};
        app.sendOrderedBroadcast(condition, null, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                code[0] = getResultCode();
            }
        }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return code[0];
    }

    /** The app asks the host to query for this push (as a push arrives); returns the request it broadcast. */
    private Intent requestQuery(JSONObject json) throws Exception {
        Push push = new Push(json);
        PushesProvider.insertPush(push, json);
        QueryReceiver.requestQuery(push);
        Intent request = null;
        // The newest query request: the app's threads may broadcast (logs) meanwhile.
        for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            if ("com.twofortyfouram.locale.intent.action.REQUEST_QUERY".equals(intent.getAction())) request = intent;
        }
        return request;
    }

    @Test
    public void receivedLinkMatchesTheSavedEventAndSourceRules() throws Exception {
        String apiKey = TestServer.signIn("tasker-event@example.com");
        String friendKey = TestServer.server.createAccount("tasker-friend@example.com");
        TestServer.server.call(friendKey, "POST", "/v2/pushes", new JSONObject().put("type", "link").put("title", "Daily news")
                .put("url", "http://news.test/").put("email", "tasker-event@example.com"));
        JSONArray pushes = TestServer.server.call(apiKey, "GET", "/v2/pushes", null).getJSONArray("pushes");
        Intent request = requestQuery(pushes.getJSONObject(0));
        assertEquals("com.twofortyfouram.locale.intent.action.REQUEST_QUERY", request.getAction());

        // LINK from a friend with "news" in it: satisfied (16); the same link asked as from myself: not (17).
        assertEquals(16, query(configure(1, "news", 1), request));
        assertEquals(17, query(configure(1, "news", 0), request));
        // A text that the push does not contain: not satisfied.
        assertEquals(17, query(configure(1, "weather", 2), request));
        // A NOTE event with matching text on this link: not satisfied.
        assertEquals(17, query(configure(0, "news", 1), request));
        // A query whose id the app never handed out: not satisfied.
        assertEquals(17, query(configure(1, "news", 1), new Intent()));

        // Editing the saved event again, the host hands the settings back in its BUNDLE extra.
        EditActivity again = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", configure(1, "news", 1))).setup().get();
        assertEquals("news", ((EditText) again.findViewById(R.id.text_filter)).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.push_type)).getSelectedItemPosition());

        // A LINK event on a friend's note with the same text: not satisfied.
        TestServer.server.call(friendKey, "POST", "/v2/pushes", new JSONObject().put("type", "note").put("title", "Daily news")
                .put("body", "no link").put("email", "tasker-event@example.com"));
        assertEquals(17, query(configure(1, "news", 1), requestQuery(TestServer.server.call(apiKey, "GET", "/v2/pushes", null)
                .getJSONArray("pushes").getJSONObject(0))));
    }
}
