/*
 * Serves several SQLite tables through one content provider, where the first path segment names
 * the table and an optional second segment is a row's iden column. insertSyncable builds a row
 * from a BaseObject and inserts it through that object's own URI. The "everything" URI is used for
 * verify and for deleting from every table at once. Each method holds the provider's monitor, and
 * writes run in a transaction. None of the write methods here send change notifications, although
 * query cursors register the request URI for them.
 */
package com.cyvirix.android.providers.quatedor;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cyvirix.android.providers.BaseContentProvider;

import app.model.push.BaseObject;

import quatedor.QuatedorContract;
import quatedor.QuatedorDatabaseHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.ContentResolverHelper;
import app.util.Logger;

import org.json.JSONObject;

public class QuatedorProvider extends BaseContentProvider {
    /**
     * "everything" maps to its own code, any other single segment to quatedor (a whole table), and
     * two segments to quatedor_id (table, then iden). Only delete and query consult this matcher.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.cyvirix.android.provider.Quatedor", "everything", QuatedorProvider.everything);
        uriMatcher.addURI("com.cyvirix.android.provider.Quatedor", "*", QuatedorProvider.quatedor);
        uriMatcher.addURI("com.cyvirix.android.provider.Quatedor", "*/*", QuatedorProvider.quatedor_id);
    }

    /**
     * Identity map of the allowed query columns; SQLiteQueryBuilder rejects requested columns that
     * are not keys here.
     */
    private static final HashMap<String, String> projectionMap = new HashMap<String, String>();

    static {
        projectionMap.put("_id", "_id");
        projectionMap.put("created", "created");
        projectionMap.put("modified", "modified");
        projectionMap.put("latest_push_iden", "latest_push_iden");
        projectionMap.put("iden", "iden");
        projectionMap.put("data", "data");
        projectionMap.put("sync_state", "sync_state");
    }

    // Columns always returned by query, whatever projection was requested
    private static final HashSet<String> defaultColumns = new HashSet<String>() {{
        add("data");
        add("sync_state");
    }};

    /**
     * Rows start at sync_state 0. A constraint failure on insert is logged at verbose level and
     * dropped, while other exceptions propagate.
     */
    public static void insertSyncable(BaseObject synced, JSONObject data) {
        ContentValues values = new ContentValues();
        values.put("created", synced.created);
        values.put("modified", synced.modified);
        values.put("iden", synced.iden);
        values.put("data", data.toString());
        values.put("sync_state", 0);
        try {
            ContentResolverHelper.insertRow(synced.getUri(), values);
        } catch (SQLiteConstraintException e) {
            Logger.logVerbose(Log.getStackTraceString(e));
        }
    }

    /**
     * Sends the provider method "verify" on EVERYTHING_URI, with no argument and no extras.
     */
    public static void verify() {
        ContentResolverHelper.callProvider(QuatedorContract.EVERYTHING_URI, "verify", null, null);
    }

    // For item URIs (table/iden) the table is the second-to-last segment, otherwise the last
    private static String tableName(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // For example, "t/x" gives "t" and "t" gives "t"; a deeper path such as "a/b/c" gives "b".
        return segments.size() >= 2 ? segments.get(segments.size() - 2) : uri.getLastPathSegment();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (this) {
            int result = 0;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                switch (uriMatcher.match(uri)) {
                    case everything: {
                        // Clear every table except Android's own metadata tables
                        Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
                        try {
                            while (c.moveToNext()) {
                                // The caller's selection is applied to each table in turn, and a
                                // table whose delete throws is skipped so the rest are still
                                // cleared.
                                String table = c.getString(0);
                                if (table.contains("android")) {
                                    continue;
                                }
                                try {
                                    result += database.delete(table, selection, selectionArgs);
                                } catch (Exception ex) {
                                }
                            }
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                        database.setTransactionSuccessful();
                        break;
                    }
                    case quatedor: {
                        result = database.delete(tableName(uri), selection, selectionArgs);
                        database.setTransactionSuccessful();
                        break;
                    }
                    case quatedor_id: {
                        String iden = uri.getLastPathSegment();
                        result = database.delete(tableName(uri), "iden=?", new String[]{iden});
                        database.setTransactionSuccessful();
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Invalid URI: " + uri);
                    }
                }
            } finally {
                database.endTransaction();
            }
            return result;
        }
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    /**
     * The table comes straight from tableName without checking the matcher. The result is
     * EVERYTHING_URI/<table>/<iden>; for example, a URI ending in "t" with iden "x" returns
     * EVERYTHING_URI/t/x. insertOrThrow raises a constraint failure, and insertSyncable catches
     * it.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String table = tableName(uri);
            try {
                database.beginTransaction();
                database.insertOrThrow(table, "_id", values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            String iden = values.getAsString("iden");
            uri = Uri.withAppendedPath(Uri.withAppendedPath(QuatedorContract.EVERYTHING_URI, table), iden);
            return uri;
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new QuatedorDatabaseHelper(getContext());
        return true;
    }

    /**
     * The projection and default columns are merged the same way as in the pushes provider, so a
     * null projection returns only data and sync_state, with column order unspecified.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        synchronized (this) {
            Cursor retval;
            if (projection == null) {
                projection = new String[]{};
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setProjectionMap(projectionMap);
            switch (uriMatcher.match(uri)) {
                case quatedor: {
                    builder.setTables(tableName(uri));
                    break;
                }
                case quatedor_id: {
                    String iden = uri.getLastPathSegment();
                    builder.appendWhere("iden=");
                    // The iden is escaped as a string literal, and any caller selection is
                    // combined with it by AND.
                    builder.appendWhereEscapeString(iden);
                    builder.setTables(tableName(uri));
                    break;
                }
            }
            String orderBy;
            if (TextUtils.isEmpty(sortOrder)) {
                // By default, rows come back oldest first by created.
                orderBy = "created ASC";
            } else {
                orderBy = sortOrder;
            }
            Set<String> keepers = new HashSet<String>();
            keepers.addAll(Arrays.asList(projection));
            keepers.addAll(defaultColumns);
            String[] keptArray = new String[keepers.size()];
            keepers.toArray(keptArray);
            SQLiteDatabase readable = dbHelper.getReadableDatabase();
            retval = builder.query(readable, keptArray, selection, selectionArgs, null, null, orderBy);
            retval.setNotificationUri(getContext().getContentResolver(), uri);
            return retval;
        }
    }

    /**
     * Always matches by iden taken from the last path segment and ignores the caller's selection
     * and arguments, so it expects an item URI "table/iden". It returns the number of rows
     * changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        synchronized (this) {
            int retval;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                retval = database.update(tableName(uri), values, "iden=?", new String[]{uri.getLastPathSegment()});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return retval;
        }
    }

    /**
     * Match codes for the URI patterns; they only need to be distinct.
     */
    private static final int everything = 999;
    private static final int quatedor = 99;
    private static final int quatedor_id = 113;
}
