/*
 * Long-click listener built per list item with its adapter, push and position. It returns the
 * result of MessageListAdapter.dispatchStartSelection, and Android treats that result as whether
 * the long press was consumed.
 */
package app.fragments;

import android.view.View;

import app.model.push.Push;

import com.cyvirix.android.ui.MessageListAdapter;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final MessageListAdapter adapter;
    public final Push push;
    public final int position;

    public ItemLongClickListener(MessageListAdapter messageListAdapter, Push push, int i) {
        this.adapter = messageListAdapter;
        this.push = push;
        this.position = i;
    }

    @Override
    public final boolean onLongClick(View view) {
        return MessageListAdapter.dispatchStartSelection(this.adapter, this.push, this.position, view);
    }
}
