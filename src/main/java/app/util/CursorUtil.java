package app.util;

import android.database.Cursor;

/**
 * Cursor values by column name. The plain getters throw IllegalArgumentException for a missing
 * column; check hasColumn first when a column is optional.
 */
public final class CursorUtil {
    public static String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * The default is also returned when the column is missing or holds SQL NULL.
     */
    public static String getStringOrDefault(Cursor cursor, String columnName, String defaultValue) {
        int index = cursor.getColumnIndex(columnName);
        if (index == -1 || cursor.isNull(index)) {
            return defaultValue;
        }
        return cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    public static int getIntOrDefault(Cursor cursor, String columnName, int defaultValue) {
        int index = cursor.getColumnIndex(columnName);
        if (index == -1 || cursor.isNull(index)) {
            return defaultValue;
        }
        return cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    public static double getDouble(Cursor cursor, String columnName) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Booleans are stored as integers; any non-zero value is true.
     */
    public static boolean getBoolean(Cursor cursor, String columnName) {
        return getInt(cursor, columnName) != 0;
    }

    public static boolean hasColumn(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName) != -1;
    }
}
