/*
 * Forwards each phone-state broadcast to PhoneStateService by retargeting the same intent, so its
 * state and number extras reach the service unchanged.
 */
package com.cyvirix.android.notifications.mirroring;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(intent.setComponent(new ComponentName(context.getPackageName(), PhoneStateService.class.getName())));
    }
}
