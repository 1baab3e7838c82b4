package app.settings;

import android.content.Context;

import app.shortcuts.ShortcutHelper;

/**
 * What this device keeps for the signed-in account outside the databases and prefs: its
 * direct-share shortcuts.
 */
public final class DeviceSettings {
    /**
     * Run when the account is removed: the published shortcuts point at the old account's targets.
     */
    public static void clear(Context context) {
        ShortcutHelper.clearShortcuts(context);
    }
}
