/*
 * Dialog button callback bound to one Push; a press hands that push, the dialog and the action to
 * the static MessageListAdapter.dispatchDeleteMessage.
 */
package app.fragments;

import com.cyvirix.android.ui.MessageListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.model.push.Push;

public final  class ChannelResultListener implements MaterialDialog.SingleButtonCallback {
    public final  Push stream;

    public ChannelResultListener(Push stream) {
        this.stream = stream;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        MessageListAdapter.dispatchDeleteMessage(stream, dialog, action);
    }
}
