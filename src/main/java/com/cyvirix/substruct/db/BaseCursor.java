/*
 * Cursor wrapper adding reads by column name, with strict variants that throw when the value is
 * null and lenient ones that substitute a default. wrap gives null for a null cursor. Each read
 * resolves the name through findColumnIndex, so an unknown column throws before any null check.
 */
package com.cyvirix.substruct.db;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCursor extends WrappedCursor {

    private BaseCursor(Cursor cursor) {
        super(cursor);
    }

    public static BaseCursor wrap(Cursor cursor) {
        return cursor == null ? null : new com.cyvirix.substruct.db.BaseCursor(cursor);
    }

    public final String getNonNullString(String columnName) {
        requireNotNull(columnName);
        return getString(findColumnIndex(columnName));
    }

    public final String getStringOrEmpty(String columnName) {
        return getStringOrDefault(columnName, "");
    }

    public final String getStringOrDefault(String columnName, String other) {
        int columnIndex = findColumnIndex(columnName);
        // Unlike the getNonNull reads, a null here returns other, which may itself be null.
        return !isNull(columnIndex) ? getString(columnIndex) : other;
    }

    public final boolean getBoolean(String columnName) {
        requireNotNull(columnName);
        // Only a stored 1 counts as true; 0, 2 or -1 all give false.
        return getInt(findColumnIndex(columnName)) == 1;
    }

    public final int getNonNullInt(String columnName) {
        requireNotNull(columnName);
        return getInt(findColumnIndex(columnName));
    }

    public final int getIntOrDefault(String columnName) {
        int columnIndex = findColumnIndex(columnName);
        // A null column yields the fixed value 7, not a value chosen by the caller.
        return isNull(columnIndex) ? 7 : getInt(columnIndex);
    }

    public final long getNonNullLong(String columnName) {
        requireNotNull(columnName);
        return getLong(findColumnIndex(columnName));
    }

    public final double getNonNullDouble(String columnName) {
        requireNotNull(columnName);
        return getDouble(findColumnIndex(columnName));
    }

    public final JSONObject getJson(String columnName) {
        try {
            // A null column fails in getNonNullString first; malformed text raises JSONException,
            // rethrown through sneakyThrow.
            return new JSONObject(getNonNullString(columnName));
        } catch (JSONException exception) {
            throw sneakyThrow(exception);
        }
    }

    private void requireNotNull(String columnName) {
        if (isNull(findColumnIndex(columnName))) {
            throw new RuntimeException("Value for column " + columnName + " is null.");
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
