/*
 * Adds read-by-column-name helpers on top of WrappedCursor. The strict readers throw a
 * RuntimeException when the current row's value is null, and the lenient readers substitute a
 * fallback. Each call resolves the column name through findColumnIndex.
 */
package com.cyvirix.substruct.db;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

class EasyAccessCursor extends WrappedCursor {

    EasyAccessCursor(Cursor wrapped) {
        super(wrapped);
    }

    public final String readString(String columnName) {
        ensureNotNull(columnName);
        return getString(findColumnIndex(columnName));
    }

    public final String readStringOrEmpty(String columnName) {
        final int columnIndex = findColumnIndex(columnName);
        // A SQL NULL comes back as "" instead of null.
        return !isNull(columnIndex) ? getString(columnIndex) : "";
    }

    public final int readInt(String columnName) {
        ensureNotNull(columnName);
        return getInt(findColumnIndex(columnName));
    }

    public final int readIntOrDefault(String columnName) {
        final int columnIndex = findColumnIndex(columnName);
        // A SQL NULL comes back as 7.
        return isNull(columnIndex) ? 7 : getInt(columnIndex);
    }

    public final long readLong(String columnName) {
        ensureNotNull(columnName);
        return getLong(findColumnIndex(columnName));
    }

    public final double readDouble(String columnName) {
        ensureNotNull(columnName);
        return getDouble(findColumnIndex(columnName));
    }

    public final JSONObject readJson(String columnName) throws JSONException {
        // readJson goes through readString, so a null column throws a RuntimeException; malformed
        // text throws a JSONException.
        return new JSONObject(readString(columnName));
    }

    /**
     * This resolves the index separately, so a strict read looks the name up twice.
     */
    private void ensureNotNull(String columnName) {
        if (isNull(findColumnIndex(columnName))) {
            throw new RuntimeException("Value for column " + columnName + " is null.");
        }
    }
}
