/*
 * Reads up to the 50 most recent call log entries and turns each one into a JSON record. Each
 * record holds the id, the timestamp, the direction, the duration and the contact looked up for
 * the number. processIntent runs only with an account and a device iden. It raises the shared
 * updating flag while it works, and the outer finally clears the flag and logs the elapsed time
 * whatever the outcome.
 */
package com.cyvirix.android.phone;

import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import app.model.push.Recipient;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.substruct.util.QuietException;
import app.util.CursorUtil;
import app.util.ContentResolverHelper;
import com.cyvirix.substruct.util.L;
import app.util.AccountUtil;
import com.cyvirix.android.sms.ContactCache;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogSyncService extends BaseIntentService {
    /**
     * These columns are read per row by name through CursorUtil below, so dropping one breaks the
     * loop.
     */
    private static final String[] projection = {
            CallLog.Calls._ID,
            CallLog.Calls.TYPE,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DURATION,
            CallLog.Calls.DATE
    };

    /**
     * Set while a call log sync is running.
     */
    static volatile boolean updating;

    @Override
    protected final void processIntent(Intent intent) throws IOException, JSONException {
        // The start time is taken before the account check, so the finally log reports a time even
        // for early returns.
        long start_time = System.currentTimeMillis();
        try {
            // Returning here still runs the outer finally, which clears updating even though it
            // was never set.
            if (!AccountUtil.hasAccount() || TextUtils.isEmpty(AccountUtil.getDeviceIden())) {
                return;
            }

            updating = true;

            Cursor cursor = null;
            try {
                // The LIMIT clause is appended to the sort-order string, so the provider returns
                // at most 50 rows in its default order, newest first.
                cursor = ContentResolverHelper.queryRows(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT 50");
                if (cursor == null) {
                    throw new QuietException("Bailing out of call log sync, can't open cursor");
                }

                // The count is capped again at 50 in case the provider ignores the appended LIMIT.
                // For example, 12 rows give 12 iterations, and 80 returned rows give 50.
                int call_count = Math.min(cursor.getCount(), 50);
                L.log("Updating call log (" + call_count + " total)");

                JSONArray calls = new JSONArray();
                for (int i = 0; i < call_count; i++) {
                    // The cursor starts before the first row, so the first moveToNext lands on row
                    // 0, and the loop never passes the row count.
                    cursor.moveToNext();

                    JSONObject call = new JSONObject();
                    call.put("id", CursorUtil.getString(cursor, CallLog.Calls._ID));
                    call.put("timestamp", CursorUtil.getLong(cursor, CallLog.Calls.DATE));

                    int call_type = CursorUtil.getInt(cursor, CallLog.Calls.TYPE);
                    // Only incoming and outgoing calls carry a duration. Every other type code is
                    // reported as missed.
                    if (call_type == CallLog.Calls.INCOMING_TYPE) {
                        call.put("type", "incoming");
                        call.put("duration", CursorUtil.getInt(cursor, CallLog.Calls.DURATION));
                    } else if (call_type == CallLog.Calls.OUTGOING_TYPE) {
                        call.put("type", "outgoing");
                        call.put("duration", CursorUtil.getInt(cursor, CallLog.Calls.DURATION));
                    } else {
                        call.put("type", "missed");
                    }

                    Recipient contact_info = ContactCache.lookupContact("-1337", CursorUtil.getString(cursor, CallLog.Calls.NUMBER));
                    JSONObject with = new JSONObject();
                    with.put("name", contact_info.name);
                    with.put("number", contact_info.number);
                    with.put("image_url", contact_info.imageUrl);
                    call.put("with", with);

                    calls.put(call);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            L.log("Updating call log took " +
                    (System.currentTimeMillis() - start_time) + "ms");
            updating = false;
        }
    }

    public static void start() {
        // No-op: the call log sync is not started from here.
    }
}
