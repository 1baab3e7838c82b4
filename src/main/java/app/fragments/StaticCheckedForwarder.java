/*
 * Checked-change listener that passes the button and its new state to the static
 * SettingsFragment.handleVibrateToggle.
 */
package app.fragments;

import android.widget.CompoundButton;

public final  class StaticCheckedForwarder implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        SettingsFragment.handleVibrateToggle(button, isChecked);
    }
}
