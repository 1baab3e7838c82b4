/*
 * Checked-change listener that passes the button and its new state to the static
 * SettingsFragment.handleCopyLinksToggle.
 */
package app.fragments;

import android.widget.CompoundButton;

public final  class CheckedForwarder implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        SettingsFragment.handleCopyLinksToggle(button, isChecked);
    }
}
