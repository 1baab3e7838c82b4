package app.fragments;

import i0.b_2;
import i0.f_2;

/**
 * Hands the dialog and pressed action, with the bound fragment, to onConsentAccepted.
 */
public final class ConsentDialogListener implements f_2.l_2 {
    public final SmsSettingsFragment fragment;

    public ConsentDialogListener(SmsSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // i0.f_2.l_2
    public final void a(f_2 materialDialog, b_2 dialogAction) {
        SmsSettingsFragment.onConsentAccepted(fragment, materialDialog, dialogAction);
    }
}
