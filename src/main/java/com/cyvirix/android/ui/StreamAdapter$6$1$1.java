package com.cyvirix.android.ui;

import android.content.ContentValues;

import com.cyvirix.android.sync.SyncService;
import com.cyvirix.substruct.app.BaseAsyncTask;
import com.cyvirix.substruct.track.Analytics;

/**
 * Retry: marks the failed push for resending, then asks for a sync.
 */
class StreamAdapter$6$1$1 extends BaseAsyncTask
{
    final StreamAdapter$6$1 callback;

    @Override
    protected final void runInBackground()
    {
        Analytics.newEvent("push_failed_resolved").put("method", "retry").send();
        // Epoch time in seconds as a double; for example, 1500 ms gives 1.5.
        double d = (double)System.currentTimeMillis() / 1000D;
        ContentValues contentvalues = new ContentValues();
        // The fresh created time places the retried push among the newest in its sync state under
        // the loader's sort.
        contentvalues.put("sync_state", Integer.valueOf(2));
        contentvalues.put("created", Double.valueOf(d));
        contentvalues.put("modified", Double.valueOf(d));
        callback.click.adapter.activity.getContentResolver().update(callback.click.push.getUri(), contentvalues, null, null);
        // The sync is requested after the update so that it sees the new state.
        SyncService.requestSync();
    }

    StreamAdapter$6$1$1(StreamAdapter$6$1 callback)
    {
        super();
        this.callback = callback;
    }
}
