/*
 * Replaces the items array in one push's stored JSON with the array passed as EXTRA_TEXT, writes
 * it back with sync_state 1, then schedules a sync and records an event. The read and the write
 * sit inside the PushesProvider.class lock the other push-editing services hold, so no other edit
 * lands between them.
 */
package com.cyvirix.android.etc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditListService extends BaseIntentService {
    public EditListService() {
        super("EditListService");
    }

    @Override
    protected final void doWork(Intent intent) throws JSONException {
        L.log("Editing list");
        Uri uri = intent.getData();
        String newItems = intent.getStringExtra(Intent.EXTRA_TEXT);

        // Modify items
        ContentResolver resolver = getContentResolver();
        synchronized (PushesProvider.class) {
            Cursor cursor = resolver.query(uri, new String[]{"data"}, null, null, null);
            try {
                // With no row at the data URI nothing is written, but the sync and event still
                // follow.
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex("data");
                    String data = cursor.getString(dataIndex);

                    JSONObject dataObject = new JSONObject(data);
                    // The whole array is replaced; text that isn't a JSON array throws
                    // JSONException before any write.
                    dataObject.put("items", new JSONArray(newItems));

                    ContentValues values = new ContentValues();
                    values.put("data", dataObject.toString());
                    // Same value MarkCheckedService writes after its edit.
                    values.put("sync_state", 1);

                    resolver.update(uri, values, null, null);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        SyncReceiver.scheduleSync();
        Analytics.trackEvent("android_update_push");
    }
}
