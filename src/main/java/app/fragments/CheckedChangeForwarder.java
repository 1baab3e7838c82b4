/*
 * Checked-change listener that passes the button and its new state to
 * SmsSettingsFragment.onBatteryOptimizationToggled, along with the fragment it was built with.
 */
package app.fragments;

import android.widget.CompoundButton;

public final class CheckedChangeForwarder implements CompoundButton.OnCheckedChangeListener {
   public final SmsSettingsFragment target;

   public CheckedChangeForwarder(SmsSettingsFragment target) {
      this.target = target;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      SmsSettingsFragment.onBatteryOptimizationToggled(this.target, button, isChecked);
   }
}
