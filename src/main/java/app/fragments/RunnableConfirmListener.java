package app.fragments;

import app.dialog.DialogAction;
import app.dialog.MaterialDialog;

/**
 * Confirm callback that hands its stored Runnable to SettingsFragment.handleConfirmRunnable when
 * the dialog is confirmed.
 */
public final class RunnableConfirmListener implements MaterialDialog.DialogListener {
    public final Runnable runnable;

    public RunnableConfirmListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override // app.dialog.MaterialDialog.DialogListener
    public final void onConfirm(MaterialDialog materialDialog, DialogAction dialogAction) {
        SettingsFragment.handleConfirmRunnable(this.runnable, materialDialog, dialogAction);
    }
}
