/*
 * Long-click listener that forwards the view and the PushTarget captured at construction to
 * ConversationAdapter2.onItemLongClick for the captured adapter. The boolean it returns decides
 * whether the long click is consumed.
 */
package app.fragments;

import android.view.View;

import app.model.push.PushTarget;

public final class DeviceLongClickDelegate implements View.OnLongClickListener {
    public final ConversationAdapter2 adapter;
    public final PushTarget target;

    public DeviceLongClickDelegate(ConversationAdapter2 conversationAdapter2, PushTarget pushTarget) {
        this.adapter = conversationAdapter2;
        this.target = pushTarget;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        return ConversationAdapter2.onItemLongClick(this.adapter, this.target, view);
    }
}
