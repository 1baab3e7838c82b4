package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final MockWebServer events = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("cyvirix.events");
        events.shutdown();
    }

    @Test
    public void eventsGoToTheEventsHostOnlyWhenOnlineAndOncePerThrottleWindow() throws Exception {
        events.enqueue(new MockResponse());
        events.enqueue(new MockResponse());
        System.setProperty("cyvirix.events", events.url("/events").toString());

        Analytics.newEvent("widget_tap").putString("where", "inbox").send();
        RecordedRequest request = events.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/events", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("android_widget_tap", body.getString("name"));
        assertEquals("inbox", body.getString("where"));
        assertEquals("android", body.getString("client_type"));

        // A throttled event goes once per window.
        Analytics.trackEventThrottled("daily_thing", TimeUnit.DAYS.toMillis(1));
        Analytics.trackEventThrottled("daily_thing", TimeUnit.DAYS.toMillis(1));
        assertEquals("android_daily_thing", new JSONObject(events.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8()).getString("name"));
        assertNull(events.takeRequest(300, TimeUnit.MILLISECONDS));

        // Offline, events are dropped.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Analytics.trackEvent("offline");
        assertNull(events.takeRequest(300, TimeUnit.MILLISECONDS));
    }
}
