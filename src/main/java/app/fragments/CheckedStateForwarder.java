/*
 * Checked-change listener that passes its SettingsFragment, the button and the new checked state
 * to the static SettingsFragment.handleClipboardSyncToggle.
 */
package app.fragments;

import android.widget.CompoundButton;

public final  class CheckedStateForwarder implements CompoundButton.OnCheckedChangeListener {
    public final  SettingsFragment owner;

    public CheckedStateForwarder(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        SettingsFragment.handleClipboardSyncToggle(owner, button, isChecked);
    }
}
