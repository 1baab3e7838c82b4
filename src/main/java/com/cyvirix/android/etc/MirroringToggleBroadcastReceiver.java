/*
 * Toggles notification mirroring from a widget broadcast. It always logs an analytics event. For a
 * signed-in user it then either forces the setting on and opens notification-listener settings,
 * when the listener is off, or flips the setting. Finally it refreshes ProcessGuardService.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.analytics.Analytics;
import app.util.AccountUtil;
import app.util.AccountUtil.UserSettings;
import app.util.AndroidUtils;

import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;

public class MirroringToggleBroadcastReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        Analytics
                .newEvent("mirroring_widget_event")
                .putString("type", "toggled")
                .send();
        if (!AccountUtil.hasAccount()) {
            return;
        }

        boolean active = NotificationMirrorer.isListenerEnabled();
        boolean enabled = UserSettings.getBoolean("mirroring_enabled");
        if (!active) {
            // Forced on rather than flipped, so mirroring is active once listener access is
            // granted.
            UserSettings.putBoolean("mirroring_enabled", true);
            AndroidUtils.openNotificationListenerSettings();
        } else {
            UserSettings.putBoolean("mirroring_enabled", !enabled);
        }
        ProcessGuardService.update(context);
    }
}
