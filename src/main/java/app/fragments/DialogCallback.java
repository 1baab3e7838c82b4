package app.fragments;

import com.cyvirix.android.ui.SmsOnboardingFragment;

/**
 * Sends the callback arguments straight to SmsOnboardingFragment's disclosure handler.
 */
public final class DialogCallback implements i0.f_2.l_2 {
    @Override
    public final void a(i0.f_2 dialog, i0.b_2 action) {
        SmsOnboardingFragment.onDisclosureOk(dialog, action);
    }
}
