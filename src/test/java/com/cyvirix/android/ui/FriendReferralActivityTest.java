package com.cyvirix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.SyncReceiver;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.util.IntentFactory;

@RunWith(RobolectricTestRunner.class)
public class FriendReferralActivityTest {

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void peopleLinkStartsChatAndOpensItInLaunchActivity() throws Exception {
        String apiKey = TestServer.signIn("referred@example.com");
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = IntentFactory.createUrlIntent("https://www.sender.example/#people/dan@example.com");

        ActivityController<FriendReferralActivity> controller = Robolectric.buildActivity(FriendReferralActivity.class, intent).setup();
        assertTrue(waitFor(() -> chats(apiKey).length() == 1));
        // Turned while it waits for the sync
        FriendReferralActivity activity = controller.recreate().get();

        // The stand-in tickles the stream after the change; the sync that starts is handed on here.
        new SyncReceiver().onReceive(application, new Intent(application, SyncReceiver.class));
        assertTrue(waitFor(activity::isFinishing));
        Intent next = shadowOf(application).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dan@example.com", next.getStringExtra("stream_key"));
    }

    private static JSONArray chats(String apiKey) {
        try {
            return TestServer.server.call(apiKey, "GET", "/v2/chats", null).getJSONArray("chats");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
