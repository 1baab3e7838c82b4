package com.cyvirix.android.ui;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

import com.cyvirix.android.models.pushes.PushType;

import java.util.Locale;

/**
 * Maps each row's "type" column to a view type, so recycled views always match the kind of push.
 */
public abstract class PushesAdapter extends CursorAdapter {
    public static final int ROW_TYPE_NOTE = 0;
    public static final int ROW_TYPE_ADDRESS = 1;
    public static final int ROW_TYPE_LINK = 2;
    public static final int ROW_TYPE_LIST = 3;
    public static final int ROW_TYPE_FILE = 4;

    public PushesAdapter(final Context context, final Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public int getItemViewType(int position) {
        final Cursor cursor = (Cursor) getItem(position);

        return getRowType(cursor);
    }

    /**
     * PushType has at least the five constants handled in getRowType, so this count covers
     * ROW_TYPE_NOTE through ROW_TYPE_FILE (0 to 4).
     */
    @Override
    public int getViewTypeCount() {
        return PushType.values().length;
    }

    public static int getRowType(Cursor cursor) {
        // The stored type is upper-cased to match enum names, e.g. "note" becomes NOTE. Locale.US
        // keeps the letter mapping the same on every device locale. An unknown name makes valueOf
        // throw IllegalArgumentException.
        final PushType type = PushType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("type")).toUpperCase(Locale.US));
        switch (type) {
            case NOTE: return ROW_TYPE_NOTE;
            case ADDRESS: return ROW_TYPE_ADDRESS;
            case LINK: return ROW_TYPE_LINK;
            case LIST: return ROW_TYPE_LIST;
            case FILE: return ROW_TYPE_FILE;
        }

        // Reached only for a PushType constant that has no row type above.
        throw new IllegalArgumentException("Unsupported push type");
    }
}
