/*
 * Dialog button callback that keeps the push it was built for. On a click it passes the push, the
 * dialog and the pressed action to MessageListAdapter.dispatchRetry. Unlike ItemConfirmListener it
 * holds no adapter, because this dispatcher receives only the push.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.model.push.Push;

import com.cyvirix.android.ui.MessageListAdapter;

public final class TargetConfirmListener implements MaterialDialog.SingleButtonCallback {
    public final Push push;

    public TargetConfirmListener(Push push) {
        this.push = push;
    }

    @Override // com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        MessageListAdapter.dispatchRetry(this.push, materialDialog, dialogAction);
    }
}
