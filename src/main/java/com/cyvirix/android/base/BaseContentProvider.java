/*
 * Gives content providers a "verify" call that opens the writable database through the
 * subclass-set dbHelper, forcing its creation or upgrade, while other calls go to ContentProvider.
 */
package com.cyvirix.android.base;

import android.content.ContentProvider;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

public abstract class BaseContentProvider extends ContentProvider {
    protected SQLiteOpenHelper dbHelper;

    @Override
    public Bundle call(String method, String data, Bundle extras) {
        if (method.equals("verify")) {
            dbHelper.getWritableDatabase();
            return null;
        }
        return super.call(method, data, extras);
    }
}
