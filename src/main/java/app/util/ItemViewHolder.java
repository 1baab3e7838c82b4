package app.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A ViewHolder whose whole item is one view, kept typed in view.
 */
public class ItemViewHolder<T extends View> extends RecyclerView.ViewHolder {
    public final T view;

    public ItemViewHolder(T view) {
        super(view);
        this.view = view;
    }
}
