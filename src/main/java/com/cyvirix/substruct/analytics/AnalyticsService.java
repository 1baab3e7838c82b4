/*
 * Stores analytics events in a local SQLite table and uploads them in batches. A track intent
 * inserts the event JSON with its creation time in milliseconds. Once more than 30 rows exist, the
 * service queues a flush intent through Analytics.flush rather than uploading inline. A flush
 * posts every stored event in one JSON body and deletes the sent rows only after a 200 response. A
 * cleanup intent deletes rows older than two days. Inserting and flushing are serialized on the
 * EventsDatabase class lock.
 */
package com.cyvirix.substruct.analytics;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.network.Request;
import com.cyvirix.substruct.network.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to track events. The events are first added to the database. If the database
 * size exceeds a set limit, all the existing events in the database will be flushed.
 * Flushing the events is a network operation.
 */
public final class AnalyticsService extends BaseIntentService
{
    public static final String TAG = "AnalyticsService";

    public static final String ACTION_TRACK_EVENT = "com.cyvirix.substruct.analytics.action.TRACK_EVENT";
    public static final String ACTION_FLUSH = "com.cyvirix.substruct.analytics.action.FLUSH";
    public static final String ACTION_CLEANUP = "com.cyvirix.substruct.analytics.action.CLEANUP";

    public static final String EXTRA_EVENT_NAME = "eventName";
    public static final String EXTRA_EVENT_DATA = "eventData";

    private static final int BULK_UPLOAD_LIMIT = 30;
    /**
     * 1000 * 60 * 60 * 24 * 2 = 172,800,000, which is below the int maximum of 2,147,483,647, so
     * the int arithmetic does not overflow before widening to long.
     */
    private static final long DATA_EXPIRATION = 1000 * 60 * 60 * 24 * 2; // 2 days

    private final EventsDatabase mDatabase = new EventsDatabase(this);

    public AnalyticsService()
    {
        super(TAG);
    }

    @Override
    protected void handleIntent(Intent intent) throws Exception
    {
        // Actions other than these three are ignored.
        if (intent.getAction().equals(ACTION_TRACK_EVENT))
        {
            addEvent(intent);
        }
        else if (intent.getAction().equals(ACTION_FLUSH))
        {
            flush();
        }
        else if (intent.getAction().equals(ACTION_CLEANUP))
        {
            // The cutoff is now minus 172,800,000 ms, so rows created two or more days ago are
            // deleted.
            cleanupEvents(System.currentTimeMillis() - DATA_EXPIRATION);
        }
    }

    private void addEvent(Intent intent) throws SQLiteException
    {
        String data = intent.getStringExtra(EXTRA_EVENT_DATA);

        // The lock is the class object, shared with flush(), so an insert cannot happen in the
        // middle of building and deleting a batch.
        synchronized (EventsDatabase.class) // Only allow one thread to access the database.
        {
            SQLiteDatabase db = null;
            Cursor c = null;

            try
            {
                db = mDatabase.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("data", data);
                values.put("created", System.currentTimeMillis());

                try
                {
                    db.beginTransaction();
                    // "_id" is passed as the null-column hack argument of insert.
                    db.insert("events", "_id", values);
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }

                // All ids are selected only so the cursor's row count gives the table size.
                c = db.rawQuery("SELECT _id FROM events", null);
                // The 31st stored event is the first to trigger this. The flush is requested as
                // another intent to this service, not run inside this call.
                if (c.getCount() > BULK_UPLOAD_LIMIT)
                {
                    Analytics.flush();
                }
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
                if (db != null)
                {
                    db.close();
                }
            }
        }
    }

    private void flush() throws JSONException, IOException
    {
        synchronized (EventsDatabase.class)
        {
            JSONObject data = generateData();
            JSONArray events = data.getJSONArray("events");
            // With no stored events, no request is sent.
            if (events.length() == 0)
            {
                return;
            }
            // Keep track of the timestamp so we know which events to delete from the database
            long timestamp = data.getLong("timestamp");
            Request request = new Request.Builder(Request.Method.POST)
                    .url("https://tracking.example/track")
                    .body(data.toString())
                    .contentType(Request.ContentType.JSON)
                    .build();

            // Network failures surface as IOException from handleIntent, and the rows stay in the
            // table.
            Response response = request.execute();
            // Any status other than 200 keeps the rows, so the next flush sends them again.
            if (response.statusCode == 200)
            {
                // This deletes rows created at or before the newest sent event. The insert path is
                // blocked by the same lock, so no newer row could have been added meanwhile.
                cleanupEvents(timestamp);
            }
        }
    }

    /**
     * Generate a JSONObject out of all the events present in the database.
     *
     * @return JSONObject
     * @throws JSONException
     */
    private JSONObject generateData() throws JSONException
    {
        SQLiteDatabase db = null;
        Cursor c = null;

        JSONArray events = new JSONArray();
        // This stays null when the table is empty, and org.json drops a key whose value is null;
        // flush() returns on the empty array before reading it.
        String timestamp = null;

        try
        {
            db = mDatabase.getReadableDatabase();
            // Ascending order makes the last row the newest one, which the isLast check relies on.
            c = db.rawQuery("SELECT * FROM events ORDER BY created ASC", null);

            while (c.moveToNext())
            {
                if (c.isLast())
                {
                    // The millisecond value is read as a string, and getLong parses it back in
                    // flush().
                    timestamp = c.getString(c.getColumnIndex("created"));
                }
                // Each stored string is parsed back into JSON; a malformed row throws
                // JSONException and aborts the whole flush.
                events.put(new JSONObject(c.getString(c.getColumnIndex("data"))));
            }
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
            if (db != null)
            {
                db.close();
            }
        }
        JSONObject data = new JSONObject();
        data.put("timestamp", timestamp);
        data.put("events", events);
        return data;
    }

    /**
     * Remove all events which have created time at or before the given timestamp.
     */
    private void cleanupEvents(long timestamp) throws SQLiteException
    {
        SQLiteDatabase db = null;

        try
        {
            db = mDatabase.getWritableDatabase();
            db.beginTransaction();
            // The cutoff is a long, so the concatenated clause contains only digits.
            db.delete("events", "created <= " + timestamp, null);
            db.setTransactionSuccessful();
        }
        finally
        {
            if (db != null)
            {
                // If delete threw, setTransactionSuccessful was skipped and endTransaction rolls
                // the delete back; the transaction is ended before the database is closed.
                db.endTransaction();
                db.close();
            }
        }
    }
}
