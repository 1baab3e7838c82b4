/*
 * Click listener that forwards the clicked view, together with the SmsOnboardingFragment captured
 * at construction, to the static SmsOnboardingFragment.onSkipClick.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.SmsOnboardingFragment;

public final class SkipClickDelegate implements View.OnClickListener {
    public final SmsOnboardingFragment fragment;

    public SkipClickDelegate(SmsOnboardingFragment smsOnboardingFragment) {
        this.fragment = smsOnboardingFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SmsOnboardingFragment.onSkipClick(this.fragment, view);
    }
}
