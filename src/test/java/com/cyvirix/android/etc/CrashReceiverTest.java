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

import com.cyvirix.android.TestServer;
import com.cyvirix.android.Wait;
import com.cyvirix.stubs.api.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CrashReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The API stand-in, where TestServer points cyvirix.events before the test sends anything. */
    private final ApiServer events = TestServer.server;

    @Test
    public void uncaughtCrashIsReportedByTheAlarmBroadcast() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Out of memory schedules nothing.
        new CrashReceiver.CrashHandler().uncaughtException(Thread.currentThread(), new OutOfMemoryError());
        assertNull(alarms.getNextScheduledAlarm());

        new CrashReceiver.CrashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent report = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        app.sendBroadcast(report);
        shadowOf(Looper.getMainLooper()).idle();

        Wait.until(() -> events.getEvents().stream().anyMatch(e -> "android_error".equals(e.optString("name"))));
        JSONObject event = events.getEvents().stream().filter(e -> "android_error".equals(e.optString("name"))).findFirst().get();
        assertEquals("boom", event.getString("message"));
        assertTrue(event.getBoolean("fatal"));
        assertTrue(event.getString("stack").contains("IllegalStateException"));
    }
}
