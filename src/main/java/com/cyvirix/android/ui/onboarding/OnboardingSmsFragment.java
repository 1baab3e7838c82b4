/*
 * Second onboarding step, offering SMS. enable stores false under smsDisabled and then advances,
 * while skip advances without touching the setting. A screen event is reported only on fresh
 * creation, and ButterKnife binds both buttons to these methods.
 */
package com.cyvirix.android.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.KV;

public class OnboardingSmsFragment extends OnboardingFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Analytics.newScreenEvent("onboarding_sms").report();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_onboarding_sms, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Writes the setting, then advances.
     */
    void enable() {
        // The value is stored before advancing, so it is saved even when the next step change
        // leaves the activity.
        KV.smsDisabled.set(false);
        ((OnboardingActivity)getActivity()).nextStep();
    }

    /**
     * Leaves smsDisabled at whatever value was stored before.
     */
    void skip() {
        ((OnboardingActivity)getActivity()).nextStep();
    }
}
