/*
 * Opens pushes.db and builds its schema. onCreate makes the pushes table and a unique index on
 * push_id inside one transaction. onUpgrade drops the table and calls onCreate, so any change of
 * DATABASE_VERSION discards every stored push instead of migrating it.
 */
package com.cyvirix.android.pushes.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvirix.android.pushes.provider.PushesContract.Pushes;

/**
 * Class for managing the database.
 */
public final class PushesDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "pushes.db";
	private static final int DATABASE_VERSION = 5;

	/**
	 * Create a helper object for the Pushes database
	 */
	public PushesDatabase(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE " + Pushes.TABLE_NAME + " ("
					+ Pushes._ID + " INTEGER PRIMARY KEY, "
					+ Pushes.PUSH_ID + " INTEGER, "
					+ Pushes.ACCOUNT + " TEXT, "
					+ Pushes.TYPE + " TEXT, "
					+ Pushes.CREATED + " INTEGER, "
					+ Pushes.MODIFIED + " INTEGER, "
					+ Pushes.DATA + " TEXT, "
					+ Pushes.SYNC_STATE + " INTEGER "
					+ ");"
			);
			// With this index, a second insert with the same push_id fails. The single-push URIs,
			// which match on push_id, reach at most one row.
			db.execSQL("CREATE UNIQUE INDEX " + Pushes.PUSH_ID_INDEX_NAME + " ON " + Pushes.TABLE_NAME + " (" + Pushes.PUSH_ID + ");");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS " + Pushes.TABLE_NAME);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		onCreate(db);
	}
}
