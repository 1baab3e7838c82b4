/*
 * Reads the current row of a Cursor by column name; the getters throw IllegalArgumentException for
 * an unknown column, while hasColumn returns false for it instead.
 */
package com.cyvirix.substruct.util;

import android.database.Cursor;

public class Cursors {
    public static String getString(Cursor c, String colName) {
        return c.getString(c.getColumnIndexOrThrow(colName));
    }

    public static String getStringOrDefault(Cursor c, String colName, String def) {
        String str = getString(c, colName);
        // Only a null value takes the default; an empty string is returned as it is.
        return (str == null ? def : str);
    }

    public static long getLong(Cursor c, String colName) {
        return c.getLong(c.getColumnIndexOrThrow(colName));
    }

    public static int getInt(Cursor c, String colName) {
        return c.getInt(c.getColumnIndexOrThrow(colName));
    }

    public static boolean hasColumn(Cursor c, String colName) {
        return c.getColumnIndex(colName) != -1;
    }
}
