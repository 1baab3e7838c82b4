package app.fragments;

import com.cyvirix.android.ui.MirroringOnboardingFragment;

import app.dialog.DialogAction;
import app.dialog.MaterialDialog;

/**
 * Dialog listener that passes the held fragment, the dialog and the chosen action to
 * MirroringOnboardingFragment.onPermissionDialogPositive.
 */
public final  class ActivityResultForwarder implements MaterialDialog.DialogListener {
    public final  MirroringOnboardingFragment owner;

    public ActivityResultForwarder(MirroringOnboardingFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        MirroringOnboardingFragment.onPermissionDialogPositive(owner, dialog, action);
    }
}
