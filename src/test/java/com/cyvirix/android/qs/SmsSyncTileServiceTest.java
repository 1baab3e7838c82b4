package com.cyvirix.android.qs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.cyvirix.android.TestServer;
import com.cyvirix.android.notifications.mirroring.NotificationMirroringService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
public class SmsSyncTileServiceTest {
    @Test
    public void tapFlipsSmsSyncAndTileState() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestServer.signIn("smstile@example.com");
        SmsSyncTileService service = Robolectric.setupService(SmsSyncTileService.class);
        service.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());

        // Without notification access a tap opens its settings and leaves sync as it was.
        service.onClick();
        assertFalse(AccountUtil.UserSettings.getBoolean("sms_sync_enabled"));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMirroringService.class).flattenToString());
        service.onClick();
        assertTrue(AccountUtil.UserSettings.getBoolean("sms_sync_enabled"));
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());

        service.onClick();
        assertFalse(AccountUtil.UserSettings.getBoolean("sms_sync_enabled"));
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
    }
}
