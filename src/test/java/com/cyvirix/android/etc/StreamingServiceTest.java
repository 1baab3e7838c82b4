package com.cyvirix.android.etc;

import static com.cyvirix.android.gcm.GcmServiceTest.hasEphemeral;
import static com.cyvirix.android.gcm.GcmServiceTest.notifications;
import static com.cyvirix.android.TestServer.settle;
import static com.cyvirix.android.gcm.GcmServiceTest.signInAndSync;
import static com.cyvirix.android.gcm.GcmServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.cyvirix.android.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import app.util.AccountUtil;
import app.util.Events;

@RunWith(RobolectricTestRunner.class)
public class StreamingServiceTest {
    public static class PongListener {
        final List<String> devices = new ArrayList<>();

        public void onEventMainThread(StreamingService.PongEvent event) {
            devices.add(event.deviceIden);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        settle();
    }

    @Test
    public void streamTickleSyncsAndEphemeralPingIsAnswered() throws Exception {
        String apiKey = signInAndSync("stream@example.com");
        assertTrue(waitFor(() -> AccountUtil.getDeviceIden() != null));
        String deviceIden = AccountUtil.getDeviceIden();
        PongListener listener = new PongListener();
        Events.register(listener);
        // The system binds the service for a signed-in screen (AuthenticatedActivity.onStart).
        ServiceController<StreamingService> controller = Robolectric.buildService(StreamingService.class).create().bind();
        assertTrue(waitFor(() -> TestServer.server.getStreamCount(apiKey) == 1));

        String otherKey = TestServer.server.createAccount("stream@example.com");
        TestServer.server.call(otherKey, "POST", "/v2/pushes", new JSONObject().put("type", "link")
                .put("title", "A link").put("url", "https://example.com/page"));
        assertTrue(waitFor(() -> !notifications().isEmpty()));
        Notification n = notifications().get(0);
        assertEquals("A link", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://example.com/page", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Another device pings over the stream: this app answers with a pong, which comes back as a PongEvent.
        TestServer.server.call(otherKey, "POST", "/v2/ephemerals",
                new JSONObject("{\"type\":\"push\",\"push\":{\"type\":\"ping\"}}"));
        assertTrue(waitFor(() -> hasEphemeral(apiKey, "pong")));
        assertTrue(waitFor(() -> listener.devices.contains(deviceIden)));
        Events.unregister(listener);
        controller.unbind().destroy();
    }

    @Test
    public void reconnectsAfterFailureAndClosesOnDestroy() throws Exception {
        String apiKey = TestServer.signIn("stream-retry@example.com");
        AccountUtil.setAuthToken2("revoked-key");
        ServiceController<StreamingService> controller = Robolectric.buildService(StreamingService.class).create().bind();
        // The stream answers 401; the service tries again 10 seconds later, with the key it has then.
        Thread.sleep(500);
        assertEquals(0, TestServer.server.getStreamCount(apiKey));
        AccountUtil.setAuthToken2(apiKey);
        assertTrue(waitFor(() -> TestServer.server.getStreamCount(apiKey) == 1));

        controller.unbind().destroy();
        assertTrue(waitFor(() -> TestServer.server.getStreamCount(apiKey) == 0));
        assertTrue(!StreamingService.connected);
    }
}
