/*
 * Click listener bound to one ThreadMessage; a click passes the adapter, that message and the
 * clicked view to the static MessageAdapter.showFailedMessageAction.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.MessageAdapter;

import app.model.push.ThreadMessage;

public final  class ItemClickForwarder implements View.OnClickListener {
    public final  MessageAdapter owner;

    public final  ThreadMessage item;

    public ItemClickForwarder(MessageAdapter owner, ThreadMessage item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        MessageAdapter.showFailedMessageAction(owner, item, view);
    }
}
