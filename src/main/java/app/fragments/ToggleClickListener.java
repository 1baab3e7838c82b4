package app.fragments;

import android.view.View;

/**
 * Click listener that passes both flags, in constructor order, plus the view to
 * MirroringSettingsFragment.forwardTestMirroringClick.
 */
public final /* synthetic */ class ToggleClickListener implements View.OnClickListener {
    public final /* synthetic */ MirroringSettingsFragment fragment;
    public final /* synthetic */ boolean firstFlag;
    public final /* synthetic */ boolean secondFlag;

    public ToggleClickListener(MirroringSettingsFragment mirroringSettingsFragment, boolean firstFlag, boolean secondFlag) {
        this.fragment = mirroringSettingsFragment;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MirroringSettingsFragment.forwardTestMirroringClick(this.fragment, this.firstFlag, this.secondFlag, view);
    }
}
