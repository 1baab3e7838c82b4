package com.cyvirix.android.ui.components;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvirix.android.etc.StreamingService$StreamingServiceBinder;

public class StreamingServiceComponent$StreamingServiceConnection implements ServiceConnection
{
    final StreamingServiceComponent component;
    /**
     * Null until the service connects and again after it disconnects, so callers must check it
     * before use.
     */
    public StreamingService$StreamingServiceBinder binder;

    public StreamingServiceComponent$StreamingServiceConnection(StreamingServiceComponent component)
    {
        this.component = component;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        // The cast assumes StreamingService hands back this binder type.
        this.binder = (StreamingService$StreamingServiceBinder)binder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        binder = null;
    }
}
