/*
 * Click listener that captures an adapter, a Push and an int position when it is created. On click
 * it passes all three, plus the clicked view, to MessageListAdapter.dispatchItemClick.
 */
package app.fragments;

import android.view.View;

import app.model.push.Push;

import com.cyvirix.android.ui.MessageListAdapter;

public final /* synthetic */ class ItemClickListener implements View.OnClickListener {
    public final /* synthetic */ MessageListAdapter adapter;
    public final /* synthetic */ Push push;
    public final /* synthetic */ int position;

    public ItemClickListener(MessageListAdapter messageListAdapter, Push push, int i) {
        this.adapter = messageListAdapter;
        this.push = push;
        // The position is the one given at creation and is never looked up again, so it reflects
        // the list as it was when the listener was made.
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MessageListAdapter.dispatchItemClick(this.adapter, this.push, this.position, view);
    }
}
