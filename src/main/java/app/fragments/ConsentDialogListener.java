/*
 * Positive-button callback for the SMS consent dialog. It passes its SmsSettingsFragment, the
 * dialog and the pressed action to onConsentAccepted, which either enables sync or requests the
 * missing SMS permissions.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class ConsentDialogListener implements MaterialDialog.SingleButtonCallback {
    public final SmsSettingsFragment fragment;

    public ConsentDialogListener(SmsSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // MaterialDialog.SingleButtonCallback
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        SmsSettingsFragment.onConsentAccepted(fragment, materialDialog, dialogAction);
    }
}
