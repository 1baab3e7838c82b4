/*
 * Dialog button callback that carries a Runnable. On a click it passes the Runnable, the dialog
 * and the pressed action to SettingsFragment.handleConfirmRunnable, which decides what runs and
 * when. This lets one callback type serve any confirmation that ends in a Runnable.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class RunnableConfirmListener implements MaterialDialog.SingleButtonCallback {
    public final Runnable runnable;

    public RunnableConfirmListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override // com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        SettingsFragment.handleConfirmRunnable(this.runnable, materialDialog, dialogAction);
    }
}
