package com.cyvirix.android.ui.components;

import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.etc.StreamingService;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.components.Component;

public class StreamingServiceComponent extends Component
{
    /**
     * Created once, so unbindService in onStop receives the same connection that was bound in
     * onStart.
     */
    protected final StreamingServiceComponent$StreamingServiceConnection connection;

    public StreamingServiceComponent(BaseActivity activity)
    {
        super(activity);
        this.connection = new StreamingServiceComponent$StreamingServiceConnection(this);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        Intent intent = new Intent(activity, StreamingService.class);
        // AUTO_CREATE starts the service if needed, and ADJUST_WITH_ACTIVITY ties its priority to
        // this activity's visibility.
        activity.bindService(intent, connection, Context.BIND_ADJUST_WITH_ACTIVITY | Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        activity.unbindService(connection);
    }
}
