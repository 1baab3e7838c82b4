/*
 * Sets sync_state to -1 on the push at the data URI, which puts it outside the sync_state >= 0
 * filter in the DashClock extension's queries.
 */
package com.cyvirix.android.etc;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.substruct.app.BaseIntentService;

public final class MarkDeletedService extends BaseIntentService {
    public MarkDeletedService() {
        super("MarkDeletedService");
    }

    @Override
    protected final void doWork(Intent intent) {
        Uri uri = intent.getData();
        ContentValues values = new ContentValues();
        values.put("sync_state", Integer.toString(-1));
        // Held so this write can't land between another service's read and write of the row.
        synchronized (PushesProvider.class) {
            getContentResolver().update(uri, values, null, null);
        }
    }
}
