/*
 * Sets the checked flag of one item in a push's stored list: true when the intent has no action or
 * the CHECK action, false for any other action. The JSON is read and written back with sync_state
 * 1 inside the PushesProvider.class lock, then a sync is scheduled and an event tracked.
 */
package com.cyvirix.android.etc;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.track.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkCheckedService extends BaseIntentService {
    public MarkCheckedService() {
        super("MarkCheckedService");
    }

    @Override
    protected final void doWork(Intent intent) throws JSONException {
        Uri uri = intent.getData();
        final Account account = new Account(intent.getStringExtra("authAccount"), "com.cyvirix");
        // A missing extra gives -1, and an index outside items makes getJSONObject throw
        // JSONException, so nothing is written; index 2 selects the third item.
        int index = intent.getIntExtra("item_index", -1);

        // Modify item
        synchronized (PushesProvider.class) {
            Cursor cursor = getContentResolver().query(uri, new String[]{"data"}, null, null, null);
            try {
                // No row at the URI: nothing changes, but the sync and event still run.
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex("data");
                    String data = cursor.getString(dataIndex);

                    JSONObject dataObject = new JSONObject(data);

                    JSONObject item = dataObject.getJSONArray("items").getJSONObject(index);
                    // A null action counts as CHECK, so only an explicit other action unchecks the
                    // item.
                    if (intent.getAction() == null
                            || intent.getAction().equals("com.cyvirix.android.pushes.action.CHECK")) {
                        item.put("checked", true);
                    } else {
                        item.put("checked", false);
                    }

                    ContentValues values = new ContentValues();
                    values.put("data", dataObject.toString());
                    values.put("sync_state", 1);

                    getContentResolver().update(uri, values, null, null);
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
