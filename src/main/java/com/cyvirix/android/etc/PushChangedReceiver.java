/*
 * Forwards every broadcast it receives to PushChangedService, pointing the same intent (data URI
 * and extras kept) at that service in this app's package and starting it.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PushChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(intent.setComponent(new ComponentName(context.getPackageName(), PushChangedService.class.getName())));
    }
}
