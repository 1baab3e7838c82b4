package com.cyvirix.android.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.notifications.mirroring.CompatNotificationMirroringService;
import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;
import com.cyvirix.android.ui.MirroringFragment;
import com.cyvirix.android.util.Bridge;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.AndroidVersion;
import com.cyvirix.substruct.util.KV;

/**
 * Widget tap handler that flips the stored mirroring flag. It only flips the flag when a mirroring
 * service is running.
 */
public class ToggleMirroringWidgetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Analytics.newEvent("mirroring_widget_event").putString("type", "toggled").report();
        // The SDK check runs first, so the notification listener is only asked about on SDK 18
        // and up. With no service running, the user is sent to listener settings and the flag is
        // forced off instead of toggled.
        if (false == (CompatNotificationMirroringService.running || (AndroidVersion.isSdkAtLeast(18) && NotificationMirrorer.isListenerEnabled()))) {
            MirroringFragment.openNotificationListenerSettings();
            KV.mirroringEnabled.set(Boolean.valueOf(false));
            return;
        }

        // Flips the stored value. Bridge.update runs only after the new value is set.
        KV.mirroringEnabled.set(Boolean.valueOf(!KV.mirroringEnabled.get().booleanValue()));
        Bridge.update();
    }
}
