package com.cyvirix.android.qs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class MirroringTileServiceTest {
    @Test
    public void tapFlipsMirroringAndTileState() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestServer.signIn("tile@example.com");
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMirroringService.class).flattenToString());
        MirroringTileService service = Robolectric.setupService(MirroringTileService.class);
        service.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());

        service.onClick();
        assertTrue(AccountUtil.UserSettings.getBoolean("mirroring_enabled"));
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());

        service.onClick();
        assertFalse(AccountUtil.UserSettings.getBoolean("mirroring_enabled"));
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
    }
}
