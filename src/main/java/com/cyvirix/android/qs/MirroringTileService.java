/*
 * Shows and toggles the "mirroring_enabled" user setting from a Quick Settings tile. Both
 * onStartListening and onClick call updateTileState, which marks the tile active only when an
 * account exists, the notification listener is enabled and the setting is true, and inactive
 * otherwise. A click without an account does nothing. Otherwise it flips the setting, refreshes
 * the tile, asks ProcessGuardService to update and sends an analytics event.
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

@TargetApi(Build.VERSION_CODES.N)
public class MirroringTileService extends TileService {
    private void updateTileState() {
        Tile tile = getQsTile();
        // getQsTile can return null when the tile is not bound, and then nothing is updated.
        if (tile == null) return;
        if (AccountUtil.hasAccount()
                && NotificationMirrorer.isListenerEnabled()
                && AccountUtil.UserSettings.getBoolean("mirroring_enabled")) {
            tile.setState(Tile.STATE_ACTIVE);
        } else tile.setState(Tile.STATE_INACTIVE);
        tile.updateTile();
    }

    @Override
    public void onClick() {
        if (!AccountUtil.hasAccount()) return;
        // The setting can become true while the tile stays inactive, because the tile also needs
        // listener access.
        AccountUtil.UserSettings.putBoolean("mirroring_enabled",
                !AccountUtil.UserSettings.getBoolean("mirroring_enabled"));
        updateTileState();
        ProcessGuardService.update(this);
        Analytics.newEvent("mirroring_qs_tile_toggled").send();
    }

    @Override
    public void onStartListening() {
        updateTileState();
    }
}
