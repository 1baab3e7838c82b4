/*
 * Applies the result of a file upload to the local row it belongs to, then releases the row from
 * SyncTask's pending set and asks for a new sync. The row URI arrives as the intent data and the
 * outcome as an int extra. A status of 1 merges the returned file name, type and URL into the
 * row's JSON data. A missing extra reads as -1 and deletes the row, and any other value sets the
 * row's sync_state.
 */
package com.cyvirix.android.etc;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyvirix.android.base.BaseIntentService;
import app.util.CursorUtil;
import app.util.ContentResolverHelper;
import app.sync2.SyncTask;
import com.cyvirix.substruct.util.L;

import org.json.JSONObject;

public class UploadStatusService extends BaseIntentService {
    @Override
    protected final void processIntent(Intent intent) {
        Uri row_uri = intent.getData();
        // A missing status extra reads as -1, which the log labels canceled and which deletes the
        // row outright.
        int status = intent.getIntExtra("status", -1);
        L.log("Upload for " + row_uri + " " + ((status == 1) ? "succeeded" : (status == 0) ? " failed" : " canceled"));
        if (status == -1) {
            ContentResolverHelper.deleteRows(row_uri, null, null);
            return;
        }

        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            // Success rewrites only the data column: the stored JSON is read, the three file
            // fields from the intent are added or replaced, and the result is written back. Any
            // status other than 1, such as 0, instead sets sync_state to 4.
            if (status == 1) {
                try {
                    String[] projection = {"data"};
                    cursor = ContentResolverHelper.queryRows(row_uri, projection, null, null, null);
                    cursor.moveToFirst();
                    JSONObject file_data = new JSONObject(CursorUtil.getString(cursor, "data"));
                    file_data.put("file_name", intent.getStringExtra("file_name"));
                    file_data.put("file_type", intent.getStringExtra("file_type"));
                    file_data.put("file_url", intent.getStringExtra("file_url"));
                    values.put("data", file_data.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                values.put("sync_state", 4);
            }
            ContentResolverHelper.updateRows(row_uri, values, null, null);
        } catch (Exception e) {
            ContentResolverHelper.deleteRows(row_uri, null, null);
        }

        // The set is shared with SyncTask and is changed under its own lock. The URI is
        // released in every outcome before a new sync is requested.
        synchronized (SyncTask.pendingUploads) {
            SyncTask.pendingUploads.remove(row_uri);
        }
        SyncReceiver.scheduleSync();
    }
}
