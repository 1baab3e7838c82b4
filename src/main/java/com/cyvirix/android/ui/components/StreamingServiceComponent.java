/*
 * Binds the activity to StreamingService while the activity is started. onStart binds and onStop
 * unbinds with the single connection created in the constructor; unbindService needs that same
 * instance. While connected, the connection keeps the service's LocalBinder in its public binder
 * field. That field is null before the connection and after a disconnect, so readers must check
 * for null.
 */
package com.cyvirix.android.ui.components;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvirix.android.etc.StreamingService;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.components.Component;

public class StreamingServiceComponent extends Component
{
    protected final StreamingServiceConnection connection;

    public StreamingServiceComponent(BaseActivity activity)
    {
        super(activity);
        this.connection = new StreamingServiceConnection(this);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        Intent intent = new Intent(activity, StreamingService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, and BIND_ADJUST_WITH_ACTIVITY
        // ties the service process's importance to this activity's visibility.
        activity.bindService(intent, connection, Context.BIND_ADJUST_WITH_ACTIVITY | Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        activity.unbindService(connection);
    }

    public static class StreamingServiceConnection implements ServiceConnection
    {
        final StreamingServiceComponent component;
        public StreamingService.LocalBinder binder;

        public StreamingServiceConnection(StreamingServiceComponent component)
        {
            this.component = component;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder)
        {
            // The cast expects the service to return a StreamingService.LocalBinder; any other
            // binder throws ClassCastException here.
            this.binder = (StreamingService.LocalBinder)binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            binder = null;
        }
    }
}
