package app.fragments;

import app.dialog.DialogAction;
import app.dialog.MaterialDialog;
import app.model.push.Push;

import com.cyvirix.android.ui.MessageListAdapter;

/**
 * Confirm callback bound to one push. On confirm it passes the adapter and push to
 * MessageListAdapter.onApproveConfirmed.
 */
public final class ItemConfirmListener implements MaterialDialog.DialogListener {
    public final MessageListAdapter adapter;
    public final Push push;

    public ItemConfirmListener(MessageListAdapter messageListAdapter, Push push) {
        this.adapter = messageListAdapter;
        this.push = push;
    }

    @Override // app.dialog.MaterialDialog.DialogListener
    public final void onConfirm(MaterialDialog materialDialog, DialogAction dialogAction) {
        MessageListAdapter.onApproveConfirmed(this.adapter, this.push, materialDialog, dialogAction);
    }
}
