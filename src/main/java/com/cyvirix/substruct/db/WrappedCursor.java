/*
 * Cursor that forwards each Cursor method to a wrapped cursor given at construction, adding
 * findColumnIndex as a final lookup helper. Only close checks for a null cursor; it also swallows
 * any Throwable, so closing never throws. close, moveToNext and findColumnIndex are final, so
 * subclasses such as BaseCursor keep their behaviour.
 */
package com.cyvirix.substruct.db;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

class WrappedCursor implements Cursor {
    /**
     * Set once and never replaced; all reads, moves and observers act on it.
     */
    private final Cursor cursor;

    WrappedCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public final void close() {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
        }
    }

    public final int findColumnIndex(String columnName) {
        // Throws IllegalArgumentException for a name not in the result set, unlike getColumnIndex,
        // which returns -1.
        return cursor.getColumnIndexOrThrow(columnName);
    }

    @Override
    public final boolean moveToNext() {
        // Final, so subclasses iterate rows exactly as the wrapped cursor does; returns false once
        // past the last row.
        return cursor.moveToNext();
    }

    @Override
    public boolean isClosed() {
        return cursor.isClosed();
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // Observers attach to the wrapped cursor itself; the wrapper keeps no list of them.
        cursor.registerContentObserver(observer);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        cursor.unregisterContentObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        cursor.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        cursor.unregisterDataSetObserver(observer);
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        cursor.setNotificationUri(cr, uri);
    }

    @Override
    public Uri getNotificationUri() {
        return cursor.getNotificationUri();
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return cursor.getWantsAllOnMoveCalls();
    }

    @Override
    public void setExtras(Bundle extras) {
        cursor.setExtras(extras);
    }

    @Override
    public Bundle getExtras() {
        return cursor.getExtras();
    }

    @Override
    public Bundle respond(Bundle extras) {
        return cursor.respond(extras);
    }

    @Override
    public boolean moveToPrevious() {
        return cursor.moveToPrevious();
    }

    @Override
    public boolean isFirst() {
        return cursor.isFirst();
    }

    @Override
    public boolean isLast() {
        return cursor.isLast();
    }

    @Override
    public boolean isBeforeFirst() {
        return cursor.isBeforeFirst();
    }

    @Override
    public boolean isAfterLast() {
        return cursor.isAfterLast();
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Returns -1 when the column is missing.
        return cursor.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        return cursor.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int i) {
        return cursor.getColumnName(i);
    }

    @Override
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    @Override
    public int getColumnCount() {
        return cursor.getColumnCount();
    }

    @Override
    public byte[] getBlob(int i) {
        return cursor.getBlob(i);
    }

    @Override
    public String getString(int i) {
        // Reads come from the current row, so the cursor must be on a row, not before the first or
        // after the last; type conversion is left to the wrapped cursor.
        return cursor.getString(i);
    }

    @Override
    public void copyStringToBuffer(int i, CharArrayBuffer charArrayBuffer) {
        cursor.copyStringToBuffer(i, charArrayBuffer);
    }

    @Override
    public short getShort(int i) {
        return cursor.getShort(i);
    }

    @Override
    public int getInt(int i) {
        return cursor.getInt(i);
    }

    @Override
    public long getLong(int i) {
        return cursor.getLong(i);
    }

    @Override
    public float getFloat(int i) {
        return cursor.getFloat(i);
    }

    @Override
    public double getDouble(int i) {
        return cursor.getDouble(i);
    }

    @Override
    public int getType(int i) {
        // Reports the column's storage type as one of the Cursor FIELD_TYPE constants.
        return cursor.getType(i);
    }

    @Override
    public boolean isNull(int i) {
        return cursor.isNull(i);
    }

    @Override
    @Deprecated
    public void deactivate() {
        cursor.deactivate();
    }

    @Override
    @Deprecated
    public boolean requery() {
        return cursor.requery();
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public int getPosition() {
        // A fresh cursor sits at -1, before the first row.
        return cursor.getPosition();
    }

    @Override
    public boolean move(int offset) {
        // Relative move: from position 2, move(3) goes to 5; returns false when the target falls
        // outside the rows.
        return cursor.move(offset);
    }

    @Override
    public boolean moveToPosition(int position) {
        // Absolute move; returns true only for 0 to getCount() - 1.
        return cursor.moveToPosition(position);
    }

    @Override
    public boolean moveToFirst() {
        // Returns false when the cursor has no rows.
        return cursor.moveToFirst();
    }

    @Override
    public boolean moveToLast() {
        return cursor.moveToLast();
    }

}
