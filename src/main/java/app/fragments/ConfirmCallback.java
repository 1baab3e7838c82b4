/*
 * Dialog button callback that passes the dialog and the pressed action to
 * SettingsFragment.handleEncryptionPasswordConfirm, together with the fragment it was built with.
 */
package app.fragments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class ConfirmCallback implements MaterialDialog.SingleButtonCallback {
   public final SettingsFragment controller;

   public ConfirmCallback(SettingsFragment controller) {
      this.controller = controller;
   }

   @Override
   public final void onClick(MaterialDialog dialog, DialogAction action) {
      SettingsFragment.handleEncryptionPasswordConfirm(this.controller, dialog, action);
   }
}
