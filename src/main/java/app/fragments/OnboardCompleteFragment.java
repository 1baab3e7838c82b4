/*
 * Final onboarding screen. Its done button, through OnboardDoneClickListener and the static
 * forwardDoneClick, finishes the hosting activity. The screen view is recorded only on first
 * creation, not when restoring from saved state.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvirix.android.R;

import app.analytics.Analytics;
import app.base.BaseFragment;

public class OnboardCompleteFragment extends BaseFragment {
    public static void forwardDoneClick(OnboardCompleteFragment onboardCompleteFragment, View view) {
        onboardCompleteFragment.onDoneClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup result = (ViewGroup)inflater.inflate(R.layout.fragment_onboard_complete, container, false);
        result.findViewById(R.id.done).setOnClickListener(new OnboardDoneClickListener(this));

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Analytics.trackScreen("onboarding_done");
        }
    }

    /**
     * The whole hosting activity is finished, not just this fragment, which ends the onboarding
     * flow.
     */
    private void onDoneClick(View view) {
        getActivity().finish();
    }
}
