package com.cyvirix.android.sms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test support: the host's SMS store (authorities "sms" and "mms-sms"), which Robolectric lacks. Texts inserted
 * into content://sms get a thread per address as the platform does; the app reads them back through
 * content://mms-sms/conversations (the thread list with ?simple=true, one thread's messages by id) and
 * content://mms-sms/canonical-addresses. MMS picture parts inserted into content://mms/part (mid, ct, _data: the
 * picture's file) are read back by message (mid) and opened by their own URI.
 */
public class TelephonyStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a fresh, empty store for both authorities. */
    public static TelephonyStore install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "sms;mms-sms;mms";
        return Robolectric.buildContentProvider(TelephonyStore.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, recipient_ids TEXT)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT,"
                + " date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1,"
                + " status INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, ct TEXT, text TEXT, cl TEXT, _data TEXT)");
        return true;
    }

    private long threadFor(String address) {
        long addressId;
        try (Cursor c = db.rawQuery("SELECT _id FROM canonical_addresses WHERE address = ?", new String[]{address})) {
            if (c.moveToFirst()) {
                addressId = c.getLong(0);
            } else {
                ContentValues values = new ContentValues();
                values.put("address", address);
                addressId = db.insert("canonical_addresses", null, values);
            }
        }
        String ids = Long.toString(addressId);
        try (Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[]{ids})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", ids);
        return db.insert("threads", null, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ("mms".equals(uri.getAuthority())) {
            return ContentUris.withAppendedId(uri, db.insert("part", null, values));
        }
        ContentValues row = new ContentValues(values);
        row.put("thread_id", threadFor(values.getAsString("address")));
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        Uri inserted = ContentUris.withAppendedId(Uri.parse("content://sms"), db.insert("sms", null, row));
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
        return inserted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        String order = sortOrder == null ? "" : " ORDER BY " + sortOrder;
        String where = selection == null ? "" : " WHERE " + selection;
        if ("mms".equals(uri.getAuthority())) {
            // A message's parts; no sender addresses are kept (content://mms/{id}/addr is empty).
            return "/part".equals(path) ? db.rawQuery("SELECT * FROM part" + where, args)
                    : db.rawQuery("SELECT * FROM part WHERE 0", null);
        }
        if ("/canonical-addresses".equals(path)) {
            return db.rawQuery("SELECT _id, address FROM canonical_addresses" + where, args);
        }
        if ("/conversations".equals(path)) {
            return db.rawQuery("SELECT * FROM (SELECT t._id AS _id, t.recipient_ids AS recipient_ids,"
                    + " (SELECT COUNT(*) FROM sms WHERE thread_id = t._id) AS message_count,"
                    + " (SELECT MAX(date) FROM sms WHERE thread_id = t._id) AS date, 0 AS archived FROM threads t)"
                    + where + order, args);
        }
        if (path != null && path.startsWith("/conversations/")) {
            return db.rawQuery("SELECT _id, 'sms' AS transport_type, body, date, date_sent, read, type, status,"
                    + " error_code, NULL AS m_type, 0 AS err_type, date AS normalized_date FROM sms WHERE thread_id = "
                    + Long.parseLong(uri.getLastPathSegment()) + order, null);
        }
        return db.rawQuery("SELECT * FROM sms" + where + order, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.rawQuery("SELECT _data FROM part WHERE _id = ?", new String[]{uri.getLastPathSegment()})) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("sms", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("sms", values, selection, args);
    }
}
