/*
 * Click listener tied to one MirroringSettingsFragment. Each click passes that fragment and the
 * clicked view to MirroringSettingsFragment.forwardAccessClick.
 */
package app.fragments;

import android.view.View;

public final /* synthetic */ class ShowDetailsClickListener implements View.OnClickListener {
    public final /* synthetic */ MirroringSettingsFragment fragment;

    public ShowDetailsClickListener(MirroringSettingsFragment mirroringSettingsFragment) {
        this.fragment = mirroringSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MirroringSettingsFragment.forwardAccessClick(this.fragment, view);
    }
}
