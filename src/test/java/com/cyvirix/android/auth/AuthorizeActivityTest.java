package com.cyvirix.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.AuthorizeService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the grant screen from its link and waits until the client is shown or the screen closes. */
    private ActivityController<AuthorizeActivity> open(String scope, String token, String clientId) throws Exception {
        Uri data = Uri.parse("cyvirix://authorize?scope=" + scope + "&token=" + token + "&client_id=" + clientId);
        Intent link = new Intent(Intent.ACTION_VIEW, data);
        assertEquals(AuthorizeActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<AuthorizeActivity> controller = Robolectric.buildActivity(AuthorizeActivity.class, link).setup();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !controller.get().isFinishing()
                && controller.get().findViewById(R.id.content).getVisibility() != View.VISIBLE; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    /** Runs the AuthorizeService starts as the system would and waits for the request's answer. */
    private JSONObject answer(String token) throws Exception {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (AuthorizeService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(AuthorizeService.class, started).create().startCommand(0, 1);
            }
        }
        JSONObject state = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            state = TestServer.server.call(null, "GET", "/v2/oauth2/requests/" + token, null);
            if (!"pending".equals(state.getString("state"))) break;
        }
        return state;
    }

    @Test
    public void approvingTheClientGrantsItAndAnswersTheRequest() throws Exception {
        String apiKey = TestServer.signIn("oauth@example.com");
        String clientId = TestServer.server.call(apiKey, "POST", "/v2/clients", new JSONObject().put("name", "Chat app")).getString("client_id");

        ActivityController<AuthorizeActivity> controller = open("push", "tok-approve", clientId);
        AuthorizeActivity activity = controller.get();
        assertTrue(((TextView) activity.findViewById(android.R.id.text1)).getText().toString().contains("Chat app"));
        // Leaving the app for a moment answers nothing; the user approves after coming back.
        controller.pause().stop();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(AuthorizeService.class.getName(), started.getComponent().getClassName());
        }
        controller.restart().resume();
        activity.findViewById(R.id.approve).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop();

        JSONObject state = answer("tok-approve");
        assertEquals("approved", state.getString("state"));
        assertTrue(state.getString("code").startsWith("code."));
        assertEquals("Chat app", TestServer.server.call(apiKey, "GET", "/v2/grants", null).getJSONArray("grants")
                .getJSONObject(0).getJSONObject("client").getString("name"));
    }

    @Test
    public void denyOrAFailedLoadAnswersDeniedAndOtherScopesClose() throws Exception {
        String apiKey = TestServer.signIn("oauth-deny@example.com");
        String clientId = TestServer.server.call(apiKey, "POST", "/v2/clients", new JSONObject().put("name", "Other app")).getString("client_id");

        ActivityController<AuthorizeActivity> controller = open("push", "tok-deny", clientId);
        controller.get().findViewById(R.id.deny).performClick();
        controller.pause().stop();
        assertEquals("denied", answer("tok-deny").getString("state"));

        // An unknown client cannot be shown: the screen closes and the request is denied.
        controller = open("push", "tok-unknown", "no-such-client");
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
        assertEquals("denied", answer("tok-unknown").getString("state"));

        // Only the push scope is offered.
        controller = open("contacts", "tok-scope", clientId);
        assertTrue(controller.get().isFinishing());
        assertEquals(0, TestServer.server.call(apiKey, "GET", "/v2/grants", null).getJSONArray("grants").length());

        // A link with no scope at all closes the same way and the request is denied.
        controller = Robolectric.buildActivity(AuthorizeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("cyvirix://authorize?token=tok-noscope&client_id=" + clientId))).setup();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
        assertEquals("denied", answer("tok-noscope").getString("state"));
    }
}
