/*
 * Stateless dialog button callback. Each press forwards the dialog and the pressed action
 * unchanged to the static SmsOnboardingFragment.onDisclosureOk.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.cyvirix.android.ui.SmsOnboardingFragment;

public final class DialogCallback implements MaterialDialog.SingleButtonCallback {
    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        SmsOnboardingFragment.onDisclosureOk(dialog, action);
    }
}
