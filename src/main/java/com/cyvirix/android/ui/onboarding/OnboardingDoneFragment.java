/*
 * Final onboarding step: it reports a screen event once on fresh creation and hands control back
 * to the launcher when the done button is tapped.
 */
package com.cyvirix.android.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.substruct.track.Analytics;

public class OnboardingDoneFragment extends OnboardingFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh creation, so recreating the fragment after a configuration
        // change does not report the screen twice.
        if (savedInstanceState == null) {
            Analytics.newScreenEvent("onboarding_done").report();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_onboarding_done, container, false);
        // Wires the done button to done() through the generated binder.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Requires the host activity to be OnboardingActivity; the cast fails with any other activity.
     */
    void done() {
        ((OnboardingActivity) getActivity()).returnToLauncher();
    }
}
