/*
 * Click listener bound to one RemoteFilesOnboardingFragment. Each click passes that fragment and
 * the clicked view to the static RemoteFilesOnboardingFragment.onSkipClick.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.RemoteFilesOnboardingFragment;

public final class DelegatingClickListener implements View.OnClickListener {

    public final RemoteFilesOnboardingFragment fragment;

    public DelegatingClickListener(RemoteFilesOnboardingFragment remoteFilesOnboardingFragment) {
        this.fragment = remoteFilesOnboardingFragment;
    }

    @Override
    public final void onClick(View view) {
        RemoteFilesOnboardingFragment.onSkipClick(this.fragment, view);
    }
}
