/*
 * Click listener that hands each click, together with its RemoteFilesOnboardingFragment, to the
 * static RemoteFilesOnboardingFragment.onEnableClick.
 */
package app.fragments;

import android.view.View;

import com.cyvirix.android.ui.RemoteFilesOnboardingFragment;

public final  class ClickForwarder implements View.OnClickListener {
    public final  RemoteFilesOnboardingFragment owner;

    public ClickForwarder(RemoteFilesOnboardingFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        RemoteFilesOnboardingFragment.onEnableClick(owner, view);
    }
}
