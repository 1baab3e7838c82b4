/*
 * Marks a local push for deletion without contacting the server. The row whose id comes from the
 * "push_id" extra gets sync_state set to -1 and modified set to the current time, through the
 * content resolver.
 */
package com.cyvirix.android.pushes.services;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.cyvirix.android.pushes.provider.PushesContract;
import com.cyvirix.substruct.app.BaseIntentService;

public final class MarkForDeletionService extends BaseIntentService {

    private static final String TAG = "MarkForDeletionService";

    public MarkForDeletionService() {
        super(MarkForDeletionService.class.getSimpleName());
    }

    @Override
    protected void handleIntent(Intent intent) {
        final ContentResolver resolver = getContentResolver();
        // A missing extra gives -1, so the URI ends in -1 and the update matches whatever row, if
        // any, has that id.
        final long pushId = intent.getLongExtra("push_id", -1);
        final Uri uri = ContentUris.withAppendedId(PushesContract.Pushes.CONTENT_URI_ID, pushId);

        final ContentValues pushValues = new ContentValues();
        // A sync state of -1 marks the push for deletion.
        pushValues.put("sync_state", Integer.toString(-1));
        // Like sync_state, the time is stored as a string, in milliseconds since the epoch.
        pushValues.put("modified", Long.toString(System.currentTimeMillis()));

        // Null selection and arguments leave the id in the URI as the only filter.
        resolver.update(uri, pushValues, null, null);
    }

}
