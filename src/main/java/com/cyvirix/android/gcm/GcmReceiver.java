/*
 * Forwards each incoming broadcast to GcmService by retargeting the same intent, with its extras,
 * at that service in this app's package.
 */
package com.cyvirix.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(intent.setComponent(new ComponentName(context.getPackageName(), GcmService.class.getName())));
        // Sets the result code to RESULT_OK on the broadcast after the service start has been
        // requested.
        setResultCode(Activity.RESULT_OK);
    }
}
