/*
 * Sets or clears the checked flag of one item in a list push, first locally and then on the
 * server. Under a lock on PushesProvider.class it reads the push's JSON "data" column, changes the
 * item at the given index and writes the data back with a new modified time. If a row was found,
 * it then POSTs the whole updated data with a token for the account named in the intent. Any
 * status but 200 is thrown as an IOException.
 */
package com.cyvirix.android.pushes.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.pushes.provider.PushesProvider;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Request;
import com.cyvirix.substruct.network.Response;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONObject;

public class MarkListItemCheckedService extends BaseIntentService {

    public static final String EXTRA_ITEM_INDEX = "item_index";
    public static final String ACTION_CHECK = "com.cyvirix.android.pushes.action.CHECK";
    public static final String ACTION_UNCHECK = "com.cyvirix.android.pushes.action.UNCHECK";
    private static final String TAG = "MarkListItemCheckedService";

    public MarkListItemCheckedService() {
        super(MarkListItemCheckedService.class.getSimpleName());
    }

    @Override
    protected void handleIntent(Intent intent) throws Exception {
        final Uri pushUri = intent.getData();
        // A missing index gives -1, and getJSONObject(-1) then throws JSONException before
        // anything is written or sent.
        final int itemIndex = intent.getIntExtra(EXTRA_ITEM_INDEX, -1);
        // The account name comes from the "authAccount" extra; the type is always
        // "com.cyvirix".
        final Account account = new Account(intent.getStringExtra("authAccount"), "com.cyvirix");

        final long now = System.currentTimeMillis();
        JSONObject data = null;

        // Mark the item as checked or unchecked in the db.
        final ContentResolver resolver = getContentResolver();
        // The read, change and write of the data column happen under one lock. Another toggle that
        // locks the same class object can't read the old data in between and overwrite this
        // change.
        synchronized (PushesProvider.class) {
            Cursor c = null;
            try {
                c = resolver.query(pushUri, new String[]{"data"}, null, null, null);
                if (c.moveToFirst()) {
                    data = new JSONObject(c.getString(c.getColumnIndex("data")));
                    final JSONObject item = data.getJSONArray("items").getJSONObject(itemIndex);
                    // With no action the item is checked. Any action other than ACTION_CHECK, not
                    // only ACTION_UNCHECK, unchecks it.
                    if (intent.getAction() == null || intent.getAction().equals(ACTION_CHECK)) {
                        item.put("checked", true);
                    } else {
                        item.put("checked", false);
                    }

                    ContentValues values = new ContentValues();
                    values.put("data", data.toString());
                    values.put("modified", Long.toString(now));
                    resolver.update(pushUri, values, null, null);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // data stays null when the query found no row, so nothing is sent in that case.
        if (data != null) {
            String authToken = AccountManager.get(this).blockingGetAuthToken(account, "default", true);

            JSONObject json = new JSONObject();
            // The server gets the full data object with every item, not just the item that
            // changed.
            json.put("data", data);

            // The URL uses the numeric id at the end of the data URI, so a URI ending in /42 gives
            // "42".
            Request request = new Request.Builder(Request.Method.POST).url(ApiEndpoints.getPushUrl(Long.toString(ContentUris.parseId(pushUri))))
                    .headers(Collections.singletonMap("Authorization", "Bearer " + authToken)).contentType(Request.ContentType.JSON).body(json.toString()).build();
            Response response = request.execute();
            if (response.statusCode != 200) {
                throw new IOException("Server returned " + response.statusCode);
            }
        }
    }
}
