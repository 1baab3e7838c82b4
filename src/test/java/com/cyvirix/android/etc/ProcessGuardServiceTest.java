package com.cyvirix.android.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.widget.Button;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.ui.PersistentNotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AccountUtil.UserSettings;

@RunWith(RobolectricTestRunner.class)
public class ProcessGuardServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guardShowsItsFeaturesAndExplainsItself() throws Exception {
        TestServer.signIn("guard@example.com");
        UserSettings.putBoolean("mirroring_enabled", true);
        UserSettings.putBoolean("clipboard_sync_enabled", true);

        ProcessGuardService.update(app);
        Intent started = shadowOf(app).getNextStartedService();
        ProcessGuardService service = Robolectric.buildService(ProcessGuardService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();

        // Clipboard sync needs pro, so it is switched off and only mirroring is kept alive.
        assertEquals(app.getString(R.string.label_notification_mirroring), notification.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(UserSettings.getBoolean("clipboard_sync_enabled"));
        assertEquals("persistent", notification.getChannelId());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PersistentNotificationActivity.class.getName(), tap.getComponent().getClassName());
        PersistentNotificationActivity activity = Robolectric.buildActivity(PersistentNotificationActivity.class, tap).setup().get();
        assertEquals(app.getString(R.string.label_open_notification_settings), ((Button) activity.findViewById(R.id.fix_button)).getText().toString());

        // With nothing left to guard the service is stopped.
        UserSettings.putBoolean("mirroring_enabled", false);
        ProcessGuardService.update(app);
        assertEquals(ProcessGuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
