/*
 * Button callback for a MaterialDialog that passes the StreamFragment and Chat captured at
 * construction, plus the dialog and the pressed DialogAction, to the static
 * StreamFragment.blockStreamAction.
 */
package app.fragments;

import app.model.push.Chat;
import com.cyvirix.android.ui.StreamFragment;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class ThreadDialogCallback implements MaterialDialog.SingleButtonCallback {
    public final StreamFragment fragment;
    public final Chat chat;

    public ThreadDialogCallback(StreamFragment streamFragment, Chat chat) {
        this.fragment = streamFragment;
        this.chat = chat;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        StreamFragment.blockStreamAction(this.fragment, this.chat, dialog, action);
    }
}
