package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyvirix.android.TestServer;
import com.cyvirix.android.Wait;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /** The events of this name that the stand-in (where the tests point cyvirix.events) has received. */
    private static List<JSONObject> received(String name) {
        List<JSONObject> named = new ArrayList<>();
        for (JSONObject event : TestServer.server.getEvents()) {
            if (name.equals(event.optString("name"))) named.add(event);
        }
        return named;
    }

    @Test
    public void eventsGoToTheEventsHostOnlyWhenOnlineAndOncePerThrottleWindow() throws Exception {
        TestServer.signIn("analytics@example.com");
        Analytics.newEvent("widget_tap").putString("where", "inbox").send();
        Wait.until(() -> received("android_widget_tap").size() == 1);
        JSONObject body = received("android_widget_tap").get(0);
        assertEquals("inbox", body.getString("where"));
        assertEquals("android", body.getString("client_type"));

        // A throttled event goes once per window.
        Analytics.trackEventThrottled("daily_thing", TimeUnit.DAYS.toMillis(1));
        Analytics.trackEventThrottled("daily_thing", TimeUnit.DAYS.toMillis(1));
        Wait.until(() -> received("android_daily_thing").size() == 1);
        Thread.sleep(300);
        assertEquals(1, received("android_daily_thing").size());
        // Sending events leaves the user signed in.
        assertTrue(AccountUtil.hasAccount());

        // Offline, events are dropped.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Analytics.trackEvent("offline");
        Thread.sleep(300);
        assertEquals(0, received("android_offline").size());
    }
}
