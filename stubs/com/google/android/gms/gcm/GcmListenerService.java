package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for play-services-gcm's GcmListenerService (README, "Stand-ins"): the real one receives messages from
 * Google's GCM servers, which this host lacks; it binds to nothing.
 */
public abstract class GcmListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
