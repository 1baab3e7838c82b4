package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for play-services-iid's InstanceIDListenerService (README, "Stand-ins"): the real one is told by
 * Google's servers when the token must be refreshed; here the host calls onTokenRefresh.
 */
public abstract class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
