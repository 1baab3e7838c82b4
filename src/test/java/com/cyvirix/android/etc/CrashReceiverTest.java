package com.cyvirix.android.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer events = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("cyvirix.events");
        events.shutdown();
    }

    @Test
    public void uncaughtCrashIsReportedByTheAlarmBroadcast() throws Exception {
        events.enqueue(new MockResponse());
        System.setProperty("cyvirix.events", events.url("/events").toString());
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Out of memory schedules nothing.
        new CrashReceiver.CrashHandler().uncaughtException(Thread.currentThread(), new OutOfMemoryError());
        assertNull(alarms.getNextScheduledAlarm());

        new CrashReceiver.CrashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent report = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        app.sendBroadcast(report);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject event = new JSONObject(events.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("android_error", event.getString("name"));
        assertEquals("boom", event.getString("message"));
        assertTrue(event.getBoolean("fatal"));
        assertTrue(event.getString("stack").contains("IllegalStateException"));
    }
}
