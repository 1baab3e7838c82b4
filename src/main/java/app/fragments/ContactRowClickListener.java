/*
 * Click listener that keeps a MessageListAdapter and one Push, both fixed at construction. On each
 * click it hands them, with the clicked view, to MessageListAdapter.dispatchShare.
 */
package app.fragments;

import android.view.View;

import app.model.push.Push;

import com.cyvirix.android.ui.MessageListAdapter;

public final /* synthetic */ class ContactRowClickListener implements View.OnClickListener {
    public final /* synthetic */ MessageListAdapter adapter;
    public final /* synthetic */ Push push;

    /**
     * Both references are final, so every click on this listener shares the same push.
     */
    public ContactRowClickListener(MessageListAdapter messageListAdapter, Push push) {
        this.adapter = messageListAdapter;
        this.push = push;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MessageListAdapter.dispatchShare(this.adapter, this.push, view);
    }
}
