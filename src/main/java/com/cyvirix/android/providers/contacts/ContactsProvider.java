package com.cyvirix.android.providers.contacts;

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
 * Provider over the contacts table. URI code 100 is the whole collection and 114 is the rows whose
 * device_iden equals the last path segment. Every method that touches the table is synchronized on
 * the provider instance.
 */
public class ContactsProvider extends ContentProvider {
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Maps each allowed column to itself. A null projection selects exactly these columns.
	 */
	private static final HashMap projectionMap;

	static {
		uriMatcher.addURI("com.cyvirix.android.provider.Contacts", "contacts", 100);
		uriMatcher.addURI("com.cyvirix.android.provider.Contacts", "contacts/*", 114);

		projectionMap = new HashMap();
		projectionMap.put("_id", "_id");
		projectionMap.put("created", "created");
		projectionMap.put("modified", "modified");
		projectionMap.put("owner_iden", "owner_iden");
		projectionMap.put("device_iden", "device_iden");
		projectionMap.put("source", "source");
		projectionMap.put("data", "data");
	}

	private ContactsDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		this.dbHelper = new ContactsDatabaseHelper(this.getContext());
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
			case 100:
				break;
			case 114:
				// The segment is escaped and quoted as a literal, then ANDed with any selection
				// from the caller.
				qb.appendWhere("device_iden=");
				qb.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}

		qb.setProjectionMap(projectionMap);
		qb.setTables("contacts");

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
			case 100:
				SQLiteDatabase db;
				db = this.dbHelper.getWritableDatabase();
				try {
					db.beginTransaction();
					// insertOrThrow throws on failure, so setTransactionSuccessful is skipped,
					// endTransaction rolls back and no URI is returned.
					db.insertOrThrow("contacts", "_id", values);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				String deviceIden = values.getAsString("device_iden");
				// The returned URI is keyed by device_iden, not by the new row id.
				return Uri.withAppendedPath(ContactsUris.CONTENT_URI, deviceIden);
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
				case 100:
					// The collection URI passes the caller's selection through; a null selection
					// deletes every row.
					count = db.delete("contacts", selection, selectionArgs);
					db.setTransactionSuccessful();
					break;
				case 114:
					count = db.delete("contacts", "device_iden=?", new String[]{uri.getLastPathSegment()});
					db.setTransactionSuccessful();
					break;
				default:
					// Throwing here skips setTransactionSuccessful, so the finally block ends the
					// transaction with nothing committed.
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
				// Only the single-item URI can be updated, and the caller's selection is ignored;
				// the collection URI throws.
				case 114:
					count = db.update("contacts", values, "device_iden=?", new String[]{uri.getLastPathSegment()});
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
