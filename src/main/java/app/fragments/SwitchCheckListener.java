/*
 * Stateless listener that passes each button and its checked state to the static
 * MirroringSettingsFragment.forwardWifiOnlyChanged; it holds no fragment.
 */
package app.fragments;

import android.widget.CompoundButton;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        MirroringSettingsFragment.forwardWifiOnlyChanged(compoundButton, z);
    }
}
