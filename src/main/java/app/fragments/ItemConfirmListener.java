/*
 * Dialog button callback that keeps a message list adapter and a push. On a click it hands both,
 * plus the dialog and the pressed action, to MessageListAdapter.dispatchApproveDownload. The push
 * is captured at construction, which ties each dialog to the item it was shown for.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.model.push.Push;

import com.cyvirix.android.ui.MessageListAdapter;

public final class ItemConfirmListener implements MaterialDialog.SingleButtonCallback {
    public final MessageListAdapter adapter;
    public final Push push;

    public ItemConfirmListener(MessageListAdapter messageListAdapter, Push push) {
        this.adapter = messageListAdapter;
        this.push = push;
    }

    @Override // com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        MessageListAdapter.dispatchApproveDownload(this.adapter, this.push, materialDialog, dialogAction);
    }
}
