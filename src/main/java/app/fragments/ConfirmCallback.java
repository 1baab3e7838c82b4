package app.fragments;

/**
 * Routes the dialog result to the fragment's encryption password confirmation handler.
 */
public final class ConfirmCallback implements i0.f_2.l_2 {
   public final SettingsFragment controller;

   public ConfirmCallback(SettingsFragment controller) {
      this.controller = controller;
   }

   @Override
   public final void a(i0.f_2 dialog, i0.b_2 action) {
      SettingsFragment.handleEncryptionPasswordConfirm(this.controller, dialog, action);
   }
}
