/*
 * Forwards each received broadcast, retargeted at PushChangedService in this package, as a service
 * start so the work runs outside onReceive.
 */
package com.cyvirix.android.pushes;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PushChangedReceiver extends BroadcastReceiver {
	@Override public void onReceive(final Context context, final Intent intent) {
		ComponentName component = new ComponentName(context.getPackageName(), PushChangedService.class.getName());
		context.startService(intent.setComponent(component));
	}
}
