package app.fragments;

import app.model.push.PushTarget;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog callback that hands the result and the captured target to
 * ConversationAdapter2.invokeDeleteChat for the captured adapter.
 */
public final class ThreadSelectCallback implements MaterialDialog.SingleButtonCallback {
    public final ConversationAdapter2 adapter;
    public final PushTarget target;

    public ThreadSelectCallback(ConversationAdapter2 conversationAdapter2, PushTarget pushTarget) {
        this.adapter = conversationAdapter2;
        this.target = pushTarget;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        ConversationAdapter2.invokeDeleteChat(this.adapter, this.target, dialog, action);
    }
}
