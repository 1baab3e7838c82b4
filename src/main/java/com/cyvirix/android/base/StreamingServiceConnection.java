package com.cyvirix.android.base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps StreamingService bound, so the realtime stream runs, while an AuthenticatedActivity is started.
 */
class StreamingServiceConnection implements ServiceConnection {
    final AuthenticatedActivity activity;
    /**
     * Null until the service connects and again after it disconnects.
     */
    IBinder binder;

    StreamingServiceConnection(AuthenticatedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        binder = null;
    }
}
