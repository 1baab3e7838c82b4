package com.cyvirix.substruct.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ItemViewHolder;

/**
 * A RecyclerView adapter over a cursor: one row a cursor row, bound by the subclass with the
 * cursor moved to that row. No cursor shows no rows.
 */
public abstract class CursorRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Cursor cursor;

    public CursorRecyclerViewAdapter(Context context) {
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Shows the new cursor's rows; the old cursor is left open for its owner (a loader) to close.
     */
    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        cursor.moveToPosition(position);
        bindView((ItemViewHolder) holder, cursor, position);
    }

    public abstract void bindView(ItemViewHolder holder, Cursor c, int position);
}
