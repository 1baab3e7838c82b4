/*
 * Manages the SQLite file pushes.db, which holds a single pushes table at schema version 17.
 * onCreate builds the table and its two indexes in one transaction. onUpgrade does not migrate
 * anything: it drops the table, resets sync state through SyncReceiver and rebuilds the table
 * empty. Any version increase therefore discards every stored push.
 */
package com.cyvirix.android.providers.pushes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvirix.android.etc.SyncReceiver;

public class PushesDatabase extends SQLiteOpenHelper {
    public PushesDatabase(Context context) {
        super(context, "pushes.db", null, 17);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.execSQL(
                    "CREATE TABLE pushes (" +
                    "_id INTEGER PRIMARY KEY, " +
                    "created REAL, " +
                    "modified REAL, " +
                    "push_iden TEXT, " +
                    "needs_notification INTEGER, " +
                    "sender_email_normalized TEXT, " +
                    "receiver_email_normalized TEXT, " +
                    "target_device_iden TEXT, " +
                    "client_iden TEXT, " +
                    "channel_iden TEXT, " +
                    "type TEXT, " +
                    "direction TEXT, " +
                    "data TEXT, " +
                    "sync_state INTEGER" +
                    ");"
            );

            // The unique index makes an insert with an existing push_iden fail. The second index
            // covers queries that filter or order by modified.
            db.execSQL("CREATE UNIQUE INDEX pushes_push_iden_idx ON pushes (push_iden);");
            db.execSQL("CREATE INDEX pushes_modified_idx ON pushes (modified);");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS pushes");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Runs after the drop has committed and before the table is recreated; onCreate then opens
        // its own transaction.
        SyncReceiver.resetSync();

        onCreate(db);
    }
}
