/*
 * Click listener for the onboarding done button. It holds the fragment and calls
 * OnboardCompleteFragment.forwardDoneClick, which finishes the activity.
 */
package app.fragments;

import android.view.View;

public final class OnboardDoneClickListener implements View.OnClickListener {
    public final OnboardCompleteFragment fragment;

    public OnboardDoneClickListener(OnboardCompleteFragment onboardCompleteFragment) {
        this.fragment = onboardCompleteFragment;
    }

    @Override
    public final void onClick(View view) {
        OnboardCompleteFragment.forwardDoneClick(this.fragment, view);
    }
}
