/*
 * Manages quatedor.db at schema version 7, with five tables (devices, contacts, grants,
 * subscriptions, channels) that share one column layout built by createTable. onCreate makes all
 * of them in one transaction. onUpgrade drops them, resets BootstrapService and then calls
 * onCreate. Any version increase therefore discards all stored data.
 */
package com.cyvirix.android.providers.quatedor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvirix.android.sync.BootstrapService;

public class QuatedorDatabase extends SQLiteOpenHelper {
    public QuatedorDatabase(Context context) {
        super(context, "quatedor.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            createTable(db, "devices");
            createTable(db, "contacts");
            createTable(db, "grants");
            createTable(db, "subscriptions");
            createTable(db, "channels");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS devices");
            db.execSQL("DROP TABLE IF EXISTS contacts");
            db.execSQL("DROP TABLE IF EXISTS contacts");
            db.execSQL("DROP TABLE IF EXISTS grants");
            db.execSQL("DROP TABLE IF EXISTS subscriptions");
            db.execSQL("DROP TABLE IF EXISTS channels");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        BootstrapService.reset();

        onCreate(db);
    }

    /**
     * Each table gets _id, the created and modified timestamps, owner_iden, iden, latest_push_iden
     * and a data text column, plus a unique index on iden named table_iden_idx. The table name is
     * concatenated into the SQL, so it must be a plain identifier.
     */
    private static void createTable(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, created REAL, modified REAL, owner_iden TEXT, iden TEXT, latest_push_iden TEXT, data TEXT);");
        db.execSQL("CREATE UNIQUE INDEX " + table + "_iden_idx ON " + table + " (iden);");
    }
}
