/*
 * Set on each AppAdapter row so a click anywhere on the row flips its checkbox, which in turn
 * fires the checkbox's listener.
 */
package app.fragments;

import android.view.View;
import android.widget.CheckBox;

public final class RowToggleClickListener implements View.OnClickListener {
   public final CheckBox checkBox;

   public RowToggleClickListener(CheckBox checkBox) {
      this.checkBox = checkBox;
   }

   @Override
   public final void onClick(View view) {
      AppAdapter.toggleCheckBox(this.checkBox, view);
   }
}
