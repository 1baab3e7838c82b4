/*
 * MaterialDialog button callback. It forwards its MirroringSettingsFragment, the dialog and the
 * pressed DialogAction to MirroringSettingsFragment.forwardEnableMirroring. The callback does not
 * check which button was pressed; the receiving method gets the action and decides.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final /* synthetic */ class DialogResultCallback implements MaterialDialog.SingleButtonCallback {
    public final /* synthetic */ MirroringSettingsFragment fragment;

    public DialogResultCallback(MirroringSettingsFragment mirroringSettingsFragment) {
        this.fragment = mirroringSettingsFragment;
    }

    @Override // com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        MirroringSettingsFragment.forwardEnableMirroring(this.fragment, materialDialog, dialogAction);
    }
}
