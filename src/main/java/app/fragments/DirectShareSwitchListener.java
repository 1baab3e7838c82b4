/*
 * Stateless switch listener. Each change goes to SettingsFragment.handleDirectShareToggle, which
 * stores the inverted value as hide_direct_share.
 */
package app.fragments;

import android.widget.CompoundButton;

public final class DirectShareSwitchListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SettingsFragment.handleDirectShareToggle(compoundButton, z);
    }
}
