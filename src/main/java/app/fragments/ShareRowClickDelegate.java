/*
 * Click listener that ConversationAdapter attaches to each row. It hands the adapter, the row's
 * Conversation captured at bind time and the clicked view to ConversationAdapter.onItemClicked,
 * which posts a ConversationSelectedEvent.
 */
package app.fragments;

import android.view.View;

import app.model.push.Conversation;

public final class ShareRowClickDelegate implements View.OnClickListener {
    public final ConversationAdapter adapter;
    public final Conversation conversation;

    public ShareRowClickDelegate(ConversationAdapter conversationAdapter, Conversation conversation) {
        this.adapter = conversationAdapter;
        this.conversation = conversation;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConversationAdapter.onItemClicked(this.adapter, this.conversation, view);
    }
}
