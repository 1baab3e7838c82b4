/*
 * Click listener that passes each click to SettingsFragment.handleCustomizationClick; it keeps no
 * state.
 */
package app.fragments;

import android.view.View;

public final class NoArgClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View view) {
      SettingsFragment.handleCustomizationClick(view);
   }
}
