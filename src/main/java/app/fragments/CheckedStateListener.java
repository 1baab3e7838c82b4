/*
 * Checked-change listener that passes its SettingsFragment, the button and the new checked state
 * to the static SettingsFragment.handleDarkModeToggle.
 */
package app.fragments;

import android.widget.CompoundButton;

public final  class CheckedStateListener implements CompoundButton.OnCheckedChangeListener {
    public final  SettingsFragment owner;

    public CheckedStateListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        SettingsFragment.handleDarkModeToggle(owner, button, isChecked);
    }
}
