package app.fragments;

/**
 * Stateless; forwards the dialog result to the SMS settings accept handler.
 */
public final class DismissCallback implements i0.f_2.l_2 {
   @Override
   public final void a(i0.f_2 dialog, i0.b_2 action) {
      SmsSettingsFragment.onDialogAccept(dialog, action);
   }
}
