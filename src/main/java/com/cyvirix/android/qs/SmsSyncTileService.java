/*
 * Shows and toggles the "sms_sync_enabled" user setting from a Quick Settings tile. The tile state
 * depends only on the account and the setting. The listener check happens in onClick instead:
 * while listener access is off, a click opens the notification listener settings rather than
 * flipping the setting, and the tile is not refreshed. In both cases ProcessGuardService is
 * updated and the analytics event is sent, so the event also fires when only the settings screen
 * was opened.
 */
package com.cyvirix.android.qs;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.cyvirix.android.etc.ProcessGuardService;
import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;

import app.analytics.Analytics;
import app.util.AccountUtil;
import app.util.AndroidUtils;

@TargetApi(Build.VERSION_CODES.N)
public class SmsSyncTileService extends TileService {
    private void updateTileState() {
        Tile tile = getQsTile();
        if (tile == null) return;
        if (AccountUtil.hasAccount()
                && AccountUtil.UserSettings.getBoolean("sms_sync_enabled")) {
            tile.setState(Tile.STATE_ACTIVE);
        } else tile.setState(Tile.STATE_INACTIVE);
        tile.updateTile();
    }

    @Override
    public void onClick() {
        // Without an account the click returns before the ProcessGuardService update and the
        // analytics event.
        if (!AccountUtil.hasAccount()) return;
        if (!NotificationMirrorer.isListenerEnabled()) {
            AndroidUtils.openNotificationListenerSettings();
        } else {
            AccountUtil.UserSettings.putBoolean("sms_sync_enabled",
                !AccountUtil.UserSettings.getBoolean("sms_sync_enabled"));
            updateTileState();
        }
        ProcessGuardService.update(this);
        Analytics.newEvent("sms_sync_qs_tile_toggled").send();
    }

    @Override
    public void onStartListening() {
        updateTileState();
    }
}
