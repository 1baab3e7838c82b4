/*
 * Input callback that passes the dialog and the entered text to
 * SettingsFragment.handleEncryptionPasswordSet.
 */
package app.fragments;

import com.afollestad.materialdialogs.MaterialDialog;

public final class TextInputCallback implements MaterialDialog.InputCallback {
   @Override
   public final void onInput(MaterialDialog dialog, CharSequence input) {
      SettingsFragment.handleEncryptionPasswordSet(dialog, input);
   }
}
