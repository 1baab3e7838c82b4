package app.fragments;

import android.view.View;

import app.model.push.Push;

import com.cyvirix.android.ui.MessageListAdapter;

/**
 * Click listener that passes its adapter, push and the clicked view to
 * MessageListAdapter.dispatchRequestDownload.
 */
public final /* synthetic */ class RowClickListener implements View.OnClickListener {
    public final /* synthetic */ MessageListAdapter adapter;
    public final /* synthetic */ Push push;

    public RowClickListener(MessageListAdapter messageListAdapter, Push push) {
        this.adapter = messageListAdapter;
        this.push = push;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MessageListAdapter.dispatchRequestDownload(this.adapter, this.push, view);
    }
}
