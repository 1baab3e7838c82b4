/*
 * Dialog button callback that carries one ThreadMessage. A press forwards that message, the dialog
 * and the pressed action to the static MessageAdapter.removeFailedMessageAction, so each instance
 * serves exactly one message.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.model.push.ThreadMessage;
import com.cyvirix.android.ui.MessageAdapter;

public final class DialogResultListener implements MaterialDialog.SingleButtonCallback {

    public final ThreadMessage message;

    public DialogResultListener(ThreadMessage threadMessage) {
        this.message = threadMessage;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        MessageAdapter.removeFailedMessageAction(this.message, dialog, action);
    }
}
