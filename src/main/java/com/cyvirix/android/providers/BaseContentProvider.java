/*
 * Gives subclasses a shared SQLite helper and a call hook; the "verify" method opens the writable
 * database, creating or upgrading it, and returns null.
 */
package com.cyvirix.android.providers;

import android.content.ContentProvider;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

public abstract class BaseContentProvider extends ContentProvider {
    protected SQLiteOpenHelper dbHelper;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (method.equals("verify")) {
            // Make sure database exists
            dbHelper.getWritableDatabase();
        }

        return null;
    }
}
