/*
 * Check-change listener carrying a MirroringSettingsFragment and a boolean fixed at construction.
 * It passes both, together with the button and its new checked state, to forwardServiceToggled.
 */
package app.fragments;

import android.widget.CompoundButton;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final boolean checked;
    public final MirroringSettingsFragment owner;

    public SettingsToggleListener(MirroringSettingsFragment owner, boolean checked) {
        this.owner = owner;
        this.checked = checked;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        MirroringSettingsFragment.forwardServiceToggled(owner, checked, compoundButton, z);
    }
}
