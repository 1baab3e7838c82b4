/*
 * Click listener that passes each clicked view to the static
 * MirroringOnboardingFragment.onEnableClick.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.MirroringOnboardingFragment;

public final  class StaticClickForwarder implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        MirroringOnboardingFragment.onEnableClick(view);
    }
}
