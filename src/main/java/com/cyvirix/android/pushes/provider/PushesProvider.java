package com.cyvirix.android.pushes.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvirix.android.pushes.PushChangedReceiver;
import com.cyvirix.android.pushes.PushChangedService;
import com.cyvirix.android.pushes.provider.PushesContract.Pushes;

import java.util.HashMap;

/**
 * Provides access to a database of Pushes.
 */
public final class PushesProvider extends ContentProvider {

	// The incoming URI matches the Pushes URI pattern
	private static final int PUSHES = 98;

	// The incoming URI matches the Pushes URI pattern for sync uploads
	private static final int PUSHES_FROM_SYNC = 99;

	// The incoming URI matches the Push ID URI pattern
	private static final int PUSH = 112;

	// The incoming URI matches the Push ID URI pattern for sync uploads
	private static final int PUSH_FROM_SYNC = 113;

	/**
	 * A UriMatcher instance
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * A projection map used to select columns from the database for Pushes
	 */
	public static final HashMap<String, String> sPushesProjectionMap;

	// Handle to a new DatabaseHelper.
	private PushesDatabase mOpenHelper;

	static {
		// Create and initialize URI matcher.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// '#' matches only a numeric segment. These paths must mirror the URIs built in
		// PushesContract.
		sUriMatcher.addURI(PushesContract.AUTHORITY, "pushes", PUSHES);
		sUriMatcher.addURI(PushesContract.AUTHORITY, "caller_is_sync/pushes", PUSHES_FROM_SYNC);
		sUriMatcher.addURI(PushesContract.AUTHORITY, "caller_is_sync/pushes/#", PUSH_FROM_SYNC);
		sUriMatcher.addURI(PushesContract.AUTHORITY, "pushes/#", PUSH);
		// Identity map of every column. A null projection selects all of them, and a requested
		// column outside the map raises IllegalArgumentException.
		sPushesProjectionMap = new HashMap<String, String>();
		sPushesProjectionMap.put(Pushes._ID, Pushes._ID);
		sPushesProjectionMap.put(Pushes.CREATED, Pushes.CREATED);
		sPushesProjectionMap.put(Pushes.MODIFIED, Pushes.MODIFIED);
		sPushesProjectionMap.put(Pushes.DATA, Pushes.DATA);
		sPushesProjectionMap.put(Pushes.PUSH_ID, Pushes.PUSH_ID);
		sPushesProjectionMap.put(Pushes.ACCOUNT, Pushes.ACCOUNT);
		sPushesProjectionMap.put(Pushes.SYNC_STATE, Pushes.SYNC_STATE);
		sPushesProjectionMap.put(Pushes.TYPE, Pushes.TYPE);
	}

	/**
	 * Initializes the content provider when it is created.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new PushesDatabase(getContext());
		return true;
	}

	 /**
	 * This method handles requests for data made to the provider. The API makes queries as a URI, a projection,
	 * selection criteria, and selection args, plus a sort order, which the provider then passes directly to
	 * SQLiteQueryBuilder.query().
	 */
	@Override
	public synchronized Cursor query(final Uri uri, final String[] projection, final String selection,
									 final String[] selectionArgs, final String sortOrder) {
		// Constructs a new query builder and sets its table name
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(PushesContract.Pushes.TABLE_NAME);

		/**
		 * Choose the projection and adjust the "where" clause based on URI pattern-matching.
		 */
		switch (sUriMatcher.match(uri)) {
			case PUSHES:
			case PUSHES_FROM_SYNC:
				// Sets the projection to pass to the query
				qb.setProjectionMap(sPushesProjectionMap);
				break;
			case PUSH_FROM_SYNC:
			case PUSH:
				qb.setProjectionMap(sPushesProjectionMap);
				// Single-push URIs filter on PUSH_ID, not _ID. The '#' match ensures the id
				// appended to the SQL is numeric, and any caller selection is ANDed with it.
				qb.appendWhere(PushesContract.Pushes.PUSH_ID + "=" + ContentUris.parseId(uri));
				break;
			default:
				// If the URI doesn't match any of the known patterns, throw an exception.
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}

		String orderBy;
		// If no sort order is specified, uses the default
		if (TextUtils.isEmpty(sortOrder))
			orderBy = PushesContract.Pushes.DEFAULT_SORT_ORDER;
		else
			orderBy = sortOrder;

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// The cursor below is registered on CONTENT_URI whatever URI was queried, because every
		// write notifies that URI.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

		// Tells the Cursor what URI to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), PushesContract.Pushes.CONTENT_URI);
		return c;
	}

	/**
	 * This is called when a client calls {@link android.content.ContentResolver#getType(Uri)}. Not supported by
	 * this provider.
	 */
	@Override
	public String getType(final Uri uri) {
		// Any ContentResolver.getType call on this authority fails.
		throw new UnsupportedOperationException();
	}

	/**
	 * This is called when a client calls {@link android.content.ContentResolver#insert(Uri, ContentValues)}. Inserts
	 * a new row into the database. If rows were inserted, then listeners are notified of the change.
	 * 
	 * @return The URI of the inserted push.
	 * @exception android.database.SQLException
	 *                if the insertion fails.
	 */
	@Override
	public synchronized Uri insert(final Uri uri, final ContentValues initialValues) {
		Uri insertUri;

		// Only collection URIs accept inserts; a single-push URI throws.
		switch (sUriMatcher.match(uri)) {
			case PUSHES:
			case PUSHES_FROM_SYNC:
				SQLiteDatabase db = mOpenHelper.getWritableDatabase();

				try {
					db.beginTransaction();
					// Do the insert
					db.insertOrThrow(Pushes.TABLE_NAME, Pushes._ID, initialValues);
					// Done
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

				long pbid = initialValues.getAsLong(Pushes.PUSH_ID);
				insertUri = ContentUris.withAppendedId(PushesContract.Pushes.CONTENT_URI_ID, pbid);

				// Notify any observers of the change in the data set
				boolean changeFromNetwork = (sUriMatcher.match(uri) == PUSHES_FROM_SYNC || sUriMatcher.match(uri) == PUSH_FROM_SYNC);
				// Passing false keeps notifyChange from requesting a sync upload. The broadcast
				// extra below decides that instead, and it is true only for non-sync URIs.
				getContext().getContentResolver().notifyChange(PushesContract.Pushes.CONTENT_URI, null, false);
				Intent changed = new Intent(getContext(), PushChangedReceiver.class);
				changed.putExtra(PushChangedService.EXTRA_SYNC_TO_NETWORK, !changeFromNetwork);
				// The data is the incoming collection URI with the new push id appended, so
				// PushChangedService can read the id from the last segment.
				changed.setData(ContentUris.withAppendedId(uri, pbid));
				getContext().sendBroadcast(changed);
				// Done
				return insertUri;

			default:
				throw new IllegalArgumentException("Invalid URI: " + uri);
		}
	}

	/**
	 * This is called when a client calls
	 * {@link android.content.ContentResolver#delete(Uri, String, String[])}. Deletes records from the database. If the
	 * incoming URI matches the push ID URI pattern, this method deletes the one record specified by the ID in the
	 * URI. Otherwise, it deletes the set of records matching the selection criteria specified by where and whereArgs.
	 * 
	 * Listeners are notified of the change.
	 * 
	 * @return The number of rows deleted.
	 * @throws IllegalArgumentException
	 *             if the incoming URI pattern is invalid.
	 */
	@Override
	public synchronized int delete(final Uri uri, final String where, final String[] whereArgs) {
		int count;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// Both forms run in one transaction. An unknown URI throws before
		// setTransactionSuccessful, so nothing is committed and no broadcast is sent.
		db.beginTransaction();
		try {
			switch (sUriMatcher.match(uri)) {
				case PUSHES:
				case PUSHES_FROM_SYNC:
					// A null where deletes every row.
					count = db.delete(Pushes.TABLE_NAME, where, whereArgs);
					db.setTransactionSuccessful();
					break;

				case PUSH:
				case PUSH_FROM_SYNC:
					/*
					 * Restricts the WHERE clause to the desired push ID.
					 */
					String finalWhere =
							Pushes.PUSH_ID + "=?";

					// Perform the delete.
					count = db.delete(PushesContract.Pushes.TABLE_NAME, finalWhere, new String[] { Long.toString(ContentUris.parseId(uri)) });
					db.setTransactionSuccessful();
					break;
				default:
					throw new IllegalArgumentException("Invalid URI: " + uri);
			}
		} finally {
			db.endTransaction();
		}
		// Observers and PushChangedService are told even when count is 0. After a single-push
		// delete the service finds no row and cancels that push's notification.
		boolean changeFromNetwork = (sUriMatcher.match(uri) == PUSHES_FROM_SYNC || sUriMatcher.match(uri) == PUSH_FROM_SYNC);
		getContext().getContentResolver().notifyChange(PushesContract.Pushes.CONTENT_URI, null, false);
		Intent changed = new Intent(getContext(), PushChangedReceiver.class);
		changed.putExtra(PushChangedService.EXTRA_SYNC_TO_NETWORK, !changeFromNetwork);
		// For a single-push URI, sync form included, the service reads the id from the last
		// segment, e.g. .../caller_is_sync/pushes/42 gives 42.
		changed.setData(uri);
		getContext().sendBroadcast(changed);
		return count;
	}

	/**
	 * This is called when a client calls
	 * {@link android.content.ContentResolver#update(Uri, ContentValues, String, String[])}. Updates the one record
	 * specified by the push ID in the URI. The column names specified by the keys in the values map are updated with
	 * new data specified by the values in the map. Listeners are notified of the change.
	 * 
	 * @param uri
	 *            The URI pattern to match and update.
	 * @param values
	 *            A map of column names (keys) and new values (values).
	 * @param where
	 *            Not used.
	 * @param whereArgs
	 *            Not used.
	 * @return The number of rows updated.
	 * @throws IllegalArgumentException
	 *             if the incoming URI pattern is invalid.
	 */
	@Override
	public synchronized int update(final Uri uri, final ContentValues values, final String where, final String[] whereArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;

		db.beginTransaction();
		try {
			// Only single-push URIs can be updated; where and whereArgs are ignored.
			switch (sUriMatcher.match(uri)) {
				case PUSH:
				case PUSH_FROM_SYNC:
					/*
					 * Restricts the WHERE clause to the input push ID.
					 */
					String finalWhere =
							Pushes.PUSH_ID + "=?";

					// Perform the update.
					count = db.update(PushesContract.Pushes.TABLE_NAME, values, finalWhere, new String[] { Long.toString(ContentUris.parseId(uri)) });
					db.setTransactionSuccessful();
					break;
				default:
					throw new IllegalArgumentException("Invalid URI: " + uri);
			}
		} finally {
			db.endTransaction();
		}
		// Only PUSH_FROM_SYNC can make this true here, since the switch admits no collection URI.
		boolean changeFromNetwork = (sUriMatcher.match(uri) == PUSHES_FROM_SYNC || sUriMatcher.match(uri) == PUSH_FROM_SYNC);
		getContext().getContentResolver().notifyChange(PushesContract.Pushes.CONTENT_URI, null, false);
		Intent changed = new Intent(getContext(), PushChangedReceiver.class);
		changed.putExtra(PushChangedService.EXTRA_SYNC_TO_NETWORK, !changeFromNetwork);
		changed.setData(uri);
		// This is sent even when no row matched. PushChangedService then finds no row and cancels
		// that push's notification.
		getContext().sendBroadcast(changed);
		return count;
	}

}
