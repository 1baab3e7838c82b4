/*
 * Click listener that keeps the SmsOnboardingFragment it was built with. On each click it hands
 * that fragment and the view to SmsOnboardingFragment.onEnableClick.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.SmsOnboardingFragment;

public final class DelegatingClickListener2 implements View.OnClickListener {

    public final SmsOnboardingFragment fragment;

    public DelegatingClickListener2(SmsOnboardingFragment smsOnboardingFragment) {
        this.fragment = smsOnboardingFragment;
    }

    @Override
    public final void onClick(View view) {
        SmsOnboardingFragment.onEnableClick(this.fragment, view);
    }
}
