package app.fragments;

import app.model.push.PushTarget;
import i0.b_2;
import i0.f_2;

/**
 * Dialog callback that hands the result and the captured target to
 * ConversationAdapter2.handleDialogResult for the captured adapter.
 */
public final class ThreadSelectCallback implements f_2.l_2 {
    public final ConversationAdapter2 adapter;
    public final PushTarget target;

    public ThreadSelectCallback(ConversationAdapter2 conversationAdapter2, PushTarget pushTarget) {
        this.adapter = conversationAdapter2;
        this.target = pushTarget;
    }

    @Override
    public final void a(f_2 dialog, b_2 action) {
        ConversationAdapter2.handleDialogResult(this.adapter, this.target, dialog, action);
    }
}
