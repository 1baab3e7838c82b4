/*
 * Dialog button callback that passes its MirroringOnboardingFragment, the dialog and the pressed
 * action to the static MirroringOnboardingFragment.onPermissionDialogPositive, so that fragment
 * handles the press.
 */
package app.fragments;

import com.cyvirix.android.ui.MirroringOnboardingFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final  class ActivityResultForwarder implements MaterialDialog.SingleButtonCallback {
    public final  MirroringOnboardingFragment owner;

    public ActivityResultForwarder(MirroringOnboardingFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        MirroringOnboardingFragment.onPermissionDialogPositive(owner, dialog, action);
    }
}
