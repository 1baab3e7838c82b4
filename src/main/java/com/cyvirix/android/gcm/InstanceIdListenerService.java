/*
 * When the instance ID token is refreshed, runs the superclass handler, then calls
 * GcmRegistration.register and SyncReceiver.scheduleSync in that order.
 */
package com.cyvirix.android.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.cyvirix.android.etc.SyncReceiver;

public class InstanceIdListenerService extends InstanceIDListenerService {

    @Override
	public final void onTokenRefresh() {
		super.onTokenRefresh();

		GcmRegistration.register();
		SyncReceiver.scheduleSync();
	}
}
