/*
 * Dialog button callback that passes its MessageListAdapter, the dialog and the pressed action to
 * the static MessageListAdapter.dispatchProUpgrade, keeping no other state.
 */
package app.fragments;

import com.cyvirix.android.ui.MessageListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final  class ChannelResultForwarder implements MaterialDialog.SingleButtonCallback {
    public final  MessageListAdapter owner;

    public ChannelResultForwarder(MessageListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        MessageListAdapter.dispatchProUpgrade(owner, dialog, action);
    }
}
