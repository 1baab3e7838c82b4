package app.util;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: one item per row, item ids from the "_id" column when the
 * cursor has one. swapCursor replaces the cursor and refreshes the list; the old cursor is not
 * closed (its loader owns it).
 */
public abstract class CursorRecyclerAdapter<V extends View> extends RecyclerView.Adapter<ItemViewHolder<V>> {
    private Cursor cursor;
    private int idColumn;

    public CursorRecyclerAdapter(Cursor cursor) {
        setHasStableIds(true);
        swapCursor(cursor);
    }

    public Cursor getCursor() {
        return cursor;
    }

    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        cursor = newCursor;
        idColumn = newCursor != null ? newCursor.getColumnIndex("_id") : -1;
        notifyDataSetChanged();
        return old;
    }

    public abstract void onBindCursor(ItemViewHolder<V> viewHolder, Cursor cursor, int position);

    @Override
    public void onBindViewHolder(ItemViewHolder<V> viewHolder, int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            throw new IllegalStateException("cannot move cursor to position " + position);
        }
        onBindCursor(viewHolder, cursor, position);
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (cursor != null && idColumn >= 0 && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        }
        return RecyclerView.NO_ID;
    }
}
