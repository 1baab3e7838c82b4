/*
 * MaterialDialog button callback that forwards its SettingsFragment, the dialog and the pressed
 * DialogAction to SettingsFragment.handleClearHistoryConfirm. Which action it was is left to that
 * method.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final /* synthetic */ class ShowDialogCallbackTwo implements MaterialDialog.SingleButtonCallback {
    public final /* synthetic */ SettingsFragment fragment;

    public ShowDialogCallbackTwo(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override // com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        SettingsFragment.handleClearHistoryConfirm(this.fragment, materialDialog, dialogAction);
    }
}
