/*
 * Click listener that passes each click to SettingsFragment.handleEncryptionClick for the fragment
 * given at construction.
 */
package app.fragments;

import android.view.View;

public final class ForwardingClickListener implements View.OnClickListener {
   public final SettingsFragment target;

   public ForwardingClickListener(SettingsFragment target) {
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      SettingsFragment.handleEncryptionClick(this.target, view);
   }
}
