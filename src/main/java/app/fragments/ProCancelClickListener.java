/*
 * Click listener for the pro status cancel button, passing the click to
 * ProStatusFragment.onCancelClicked, which opens the downgrade confirmation.
 */
package app.fragments;

import android.view.View;

public final class ProCancelClickListener implements View.OnClickListener {
   public final ProStatusFragment fragment;

   public ProCancelClickListener(ProStatusFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      ProStatusFragment.onCancelClicked(this.fragment, view);
   }
}
