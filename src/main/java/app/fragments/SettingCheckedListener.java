/*
 * Checked-change listener that passes the button and its new state to
 * SettingsFragment.handleForegroundServiceToggle, together with the fragment it was built with.
 */
package app.fragments;

import android.widget.CompoundButton;

public final class SettingCheckedListener implements CompoundButton.OnCheckedChangeListener {
   public final SettingsFragment controller;

   public SettingCheckedListener(SettingsFragment controller) {
      this.controller = controller;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      SettingsFragment.handleForegroundServiceToggle(this.controller, button, isChecked);
   }
}
