package app.fragments;

import com.cyvirix.android.ui.MessageListAdapter;

import app.dialog.DialogAction;
import app.dialog.MaterialDialog;

/**
 * Dialog listener that passes the held adapter, the dialog and the chosen action to
 * MessageListAdapter.onUpgradeConfirmed.
 */
public final  class ChannelResultForwarder implements MaterialDialog.DialogListener {
    public final  MessageListAdapter owner;

    public ChannelResultForwarder(MessageListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        MessageListAdapter.onUpgradeConfirmed(owner, dialog, action);
    }
}
