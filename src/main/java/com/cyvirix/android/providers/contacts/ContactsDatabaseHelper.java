package com.cyvirix.android.providers.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The contacts database of ContactsProvider: one table, "contacts", with the columns the provider maps.
 */
class ContactsDatabaseHelper extends SQLiteOpenHelper {
    ContactsDatabaseHelper(Context context) {
        super(context, "contacts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, created REAL, modified REAL, "
                + "owner_iden TEXT, device_iden TEXT, "
                + "source TEXT, "
                + "data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
