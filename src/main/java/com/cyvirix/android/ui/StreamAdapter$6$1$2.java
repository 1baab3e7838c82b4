package com.cyvirix.android.ui;

import com.cyvirix.android.sync.SyncService;
import com.cyvirix.substruct.app.BaseAsyncTask;
import com.cyvirix.substruct.track.Analytics;

/**
 * Delete: removes the failed push's row from the provider, then requests a sync so the change is
 * propagated.
 */
class StreamAdapter$6$1$2 extends BaseAsyncTask
{
    final StreamAdapter$6$1 callback;

    @Override
    protected final void runInBackground()
    {
        Analytics.newEvent("push_failed_resolved").put("method", "delete").send();
        callback.click.adapter.activity.getContentResolver().delete(callback.click.push.getUri(), null, null);
        SyncService.requestSync();
    }

    StreamAdapter$6$1$2(StreamAdapter$6$1 callback)
    {
        super();
        this.callback = callback;
    }
}
