package app.fragments;

import com.cyvirix.android.ui.SmsOnboardingFragment;
import i0.b_2;
import i0.f_2;

/**
 * Dialog callback that forwards the result to SmsOnboardingFragment.onPermissionDialogPositive for
 * the captured fragment.
 */
public final class ChannelDialogCallback implements f_2.l_2 {
    public final SmsOnboardingFragment fragment;

    public ChannelDialogCallback(SmsOnboardingFragment smsOnboardingFragment) {
        this.fragment = smsOnboardingFragment;
    }

    @Override
    public final void a(f_2 dialog, b_2 action) {
        SmsOnboardingFragment.onPermissionDialogPositive(this.fragment, dialog, action);
    }
}
