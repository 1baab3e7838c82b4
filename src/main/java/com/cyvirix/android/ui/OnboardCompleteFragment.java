/*
 * Final onboarding screen. It records a screen view on first creation and inflates its layout, and
 * its done button finishes the hosting activity, which ends onboarding.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvirix.android.R;
import com.cyvirix.android.analytics.Analytics;
import com.cyvirix.android.base.BaseFragment;

public class OnboardCompleteFragment extends BaseFragment {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Analytics.trackScreen("onboarding_done");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.fragment_onboard_complete, container, false);
        ButterKnife.bind(this, ret);
        return ret;
    }

    /**
     * Finishing the activity, not just removing this fragment, closes the whole onboarding flow;
     * the fragment must still be attached when the click arrives.
     */
    @OnClick(R.id.done) public void done() {
        getActivity().finish();
    }
}
