package com.cyvirix.android.providers.devices;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Provider over the devices table. URI code 99 is the whole collection and 113 is the rows whose
 * device_iden equals the last path segment. Every method that touches the table is synchronized on
 * the provider instance.
 */
public class DevicesProvider extends ContentProvider {
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Maps each allowed column to itself. There is no source column, unlike contacts.
	 */
	private static final HashMap projectionMap;

	static {
		uriMatcher.addURI("com.cyvirix.android.provider.Devices", "devices", 99);
		uriMatcher.addURI("com.cyvirix.android.provider.Devices", "devices/*", 113);

		projectionMap = new HashMap();
		projectionMap.put("_id", "_id");
		projectionMap.put("created", "created");
		projectionMap.put("modified", "modified");
		projectionMap.put("owner_iden", "owner_iden");
		projectionMap.put("device_iden", "device_iden");
		projectionMap.put("data", "data");
	}

	private DevicesDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		this.dbHelper = new DevicesDatabaseHelper(this.getContext());
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
			case 99:
				break;
			case 113:
				// The segment is escaped as a quoted literal and ANDed with any selection from the
				// caller.
				qb.appendWhere("device_iden=");
				qb.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}

		qb.setProjectionMap(projectionMap);
		qb.setTables("devices");

		// With no sort order given, the oldest rows by created come first.
		String orderBy = TextUtils.isEmpty(sortOrder) ? "created ASC" : sortOrder;
		SQLiteDatabase db;
		db = this.dbHelper.getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		c.setNotificationUri(this.getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		switch (uriMatcher.match(uri)) {
			case 99:
				SQLiteDatabase db;
				db = this.dbHelper.getWritableDatabase();
				try {
					db.beginTransaction();
					// A failed insert throws, the transaction rolls back and no URI is returned.
					db.insertOrThrow("devices", "_id", values);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				String deviceIden = values.getAsString("device_iden");
				// The returned URI is keyed by device_iden rather than by row id.
				return Uri.withAppendedPath(DevicesUris.CONTENT_URI, deviceIden);
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		int count;
		db.beginTransaction();

		try {
			switch (uriMatcher.match(uri)) {
				case 99:
					// A null selection deletes every device row of every owner.
					count = db.delete("devices", selection, selectionArgs);
					db.setTransactionSuccessful();
					break;
				case 113:
					count = db.delete("devices", "device_iden=?", new String[]{uri.getLastPathSegment()});
					db.setTransactionSuccessful();
					break;
				default:
					// An unmatched URI throws before the transaction is marked successful, so
					// nothing is committed.
					throw new IllegalArgumentException("Invalid URI: " + uri);
			}
		} finally {
			db.endTransaction();
		}

		return count;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		int count;
		db.beginTransaction();

		try {
			switch (uriMatcher.match(uri)) {
				// Updates take only the single-item URI, and the caller's selection is ignored.
				case 113:
					count = db.update("devices", values, "device_iden=?", new String[]{uri.getLastPathSegment()});
					db.setTransactionSuccessful();
					break;
				default:
					throw new IllegalArgumentException("Invalid URI: " + uri);
			}
		} finally {
			db.endTransaction();
		}

		return count;
	}
}
