package app.fragments;

import app.dialog.DialogAction;
import app.dialog.MaterialDialog;
import app.model.push.Push;

import com.cyvirix.android.ui.MessageListAdapter;

public final class TargetConfirmListener implements MaterialDialog.DialogListener {
    public final Push push;

    public TargetConfirmListener(Push push) {
        this.push = push;
    }

    @Override // app.dialog.MaterialDialog.DialogListener
    public final void onConfirm(MaterialDialog materialDialog, DialogAction dialogAction) {
        MessageListAdapter.onRetryConfirmed(this.push, materialDialog, dialogAction);
    }
}
