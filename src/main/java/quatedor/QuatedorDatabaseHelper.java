/*
 * Creates and versions the local SQLite database. All six tables share one schema, and each has a
 * unique index on iden. An upgrade drops every table, recreates them empty and resets sync state.
 */
package quatedor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvirix.android.etc.SyncReceiver;

public class QuatedorDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which discards all
     * stored rows.
     */
    private static final int VERSION = 22;
    private static final String NAME = "quatedor.db";

    public QuatedorDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * Every table gets the same columns. The unique index makes an insert with an existing
     * non-null iden fail, while SQLite still allows several null idens.
     */
    private static void createTable(SQLiteDatabase db, String type) {
        db.execSQL("CREATE TABLE " + type + " (_id INTEGER PRIMARY KEY, created REAL, modified REAL, iden TEXT, latest_push_iden TEXT, data TEXT, sync_state INTEGER);");
        db.execSQL("CREATE UNIQUE INDEX " + type + "_iden_idx ON " + type + " (iden);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The transaction makes the six creations all-or-nothing: if any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        db.beginTransaction();
        try {
            createTable(db, "devices");
            createTable(db, "contacts");
            createTable(db, "grants");
            createTable(db, "subscriptions");
            createTable(db, "channels");
            createTable(db, "texts");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops commit in their own transaction before onCreate starts its own; IF EXISTS
        // keeps a missing table from failing the drop.
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS devices");
            db.execSQL("DROP TABLE IF EXISTS contacts");
            db.execSQL("DROP TABLE IF EXISTS grants");
            db.execSQL("DROP TABLE IF EXISTS subscriptions");
            db.execSQL("DROP TABLE IF EXISTS channels");
            db.execSQL("DROP TABLE IF EXISTS texts");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Recreates every table empty with the current schema before the sync state is reset.
        onCreate(db);
        SyncReceiver.resetSync();
    }
}
