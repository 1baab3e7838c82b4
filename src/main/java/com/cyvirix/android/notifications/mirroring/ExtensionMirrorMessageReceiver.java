/*
 * Forwards each received broadcast, extras included, to ExtensionMessageMirroringService by
 * pointing the same intent at that service in this package and starting it.
 */
package com.cyvirix.android.notifications.mirroring;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ExtensionMirrorMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(intent.setComponent(
                new ComponentName(context.getPackageName(), ExtensionMessageMirroringService.class.getName())));
    }
}
