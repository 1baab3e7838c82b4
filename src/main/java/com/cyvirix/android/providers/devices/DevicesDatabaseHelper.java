package com.cyvirix.android.providers.devices;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The devices database of DevicesProvider: one table, "devices", with the columns the provider maps.
 */
class DevicesDatabaseHelper extends SQLiteOpenHelper {
    DevicesDatabaseHelper(Context context) {
        super(context, "devices.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE devices (_id INTEGER PRIMARY KEY, created REAL, modified REAL, "
                + "owner_iden TEXT, device_iden TEXT, "
                + "data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
