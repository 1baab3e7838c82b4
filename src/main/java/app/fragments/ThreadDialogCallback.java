package app.fragments;

import app.model.push.Chat;
import com.cyvirix.android.ui.StreamFragment;
import i0.b_2;
import i0.f_2;

/**
 * Dialog callback that forwards the result to StreamFragment.blockStreamAction together with the
 * chat it was created for.
 */
public final class ThreadDialogCallback implements f_2.l_2 {
    public final StreamFragment fragment;
    public final Chat chat;

    public ThreadDialogCallback(StreamFragment streamFragment, Chat chat) {
        this.fragment = streamFragment;
        this.chat = chat;
    }

    @Override
    public final void a(f_2 dialog, b_2 action) {
        StreamFragment.blockStreamAction(this.fragment, this.chat, dialog, action);
    }
}
