/*
 * Checked-change listener that passes the button and its new state to
 * SmsSettingsFragment.onSyncedNotificationsToggled; it keeps no state.
 */
package app.fragments;

import android.widget.CompoundButton;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      SmsSettingsFragment.onSyncedNotificationsToggled(button, isChecked);
   }
}
