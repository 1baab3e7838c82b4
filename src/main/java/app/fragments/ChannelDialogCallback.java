/*
 * Button callback for a MaterialDialog that hands the dialog and the pressed DialogAction, along
 * with the SmsOnboardingFragment captured at construction, to the static
 * SmsOnboardingFragment.onPermissionDialogPositive.
 */
package app.fragments;

import com.cyvirix.android.ui.SmsOnboardingFragment;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class ChannelDialogCallback implements MaterialDialog.SingleButtonCallback {
    public final SmsOnboardingFragment fragment;

    public ChannelDialogCallback(SmsOnboardingFragment smsOnboardingFragment) {
        this.fragment = smsOnboardingFragment;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        SmsOnboardingFragment.onPermissionDialogPositive(this.fragment, dialog, action);
    }
}
