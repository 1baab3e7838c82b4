/*
 * Dialog button callback bound to one ThreadMessage; a press passes the adapter, that message, the
 * dialog and the action to the static MessageAdapter.resendMessageAction.
 */
package app.fragments;

import com.cyvirix.android.ui.MessageAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.model.push.ThreadMessage;

public final  class ResultItemListener implements MaterialDialog.SingleButtonCallback {
    public final  MessageAdapter owner;

    public final  ThreadMessage item;

    public ResultItemListener(MessageAdapter owner, ThreadMessage item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        MessageAdapter.resendMessageAction(owner, item, dialog, action);
    }
}
