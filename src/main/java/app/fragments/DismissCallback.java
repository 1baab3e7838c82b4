/*
 * Dialog button callback that passes the dialog and action to
 * SmsSettingsFragment.onProtectedAppsAction; it keeps no state.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class DismissCallback implements MaterialDialog.SingleButtonCallback {
   @Override
   public final void onClick(MaterialDialog dialog, DialogAction action) {
      SmsSettingsFragment.onProtectedAppsAction(dialog, action);
   }
}
