/*
 * Click listener that hands each click, together with the MirroringOnboardingFragment it was built
 * with, to the static MirroringOnboardingFragment.onSkipClick.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.MirroringOnboardingFragment;

public final  class ActivityClickForwarder implements View.OnClickListener {
    public final  MirroringOnboardingFragment target;

    public ActivityClickForwarder(MirroringOnboardingFragment target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        MirroringOnboardingFragment.onSkipClick(target, view);
    }
}
