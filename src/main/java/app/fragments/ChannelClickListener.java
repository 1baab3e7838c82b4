/*
 * Click listener that passes each click, with the clicked view, to
 * SmsSettingsFragment.onSwitchToTextingClicked for the fragment given at construction.
 */
package app.fragments;

import android.view.View;

public final class ChannelClickListener implements View.OnClickListener {
   public final SmsSettingsFragment fragment;

   public ChannelClickListener(SmsSettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      SmsSettingsFragment.onSwitchToTextingClicked(this.fragment, view);
   }
}
