package app.fragments;

/**
 * Stateless; hands the entered text to the static encryption password setter.
 */
public final class TextInputCallback implements i0.f_2.f_3 {
   @Override
   public final void a(i0.f_2 dialog, CharSequence input) {
      SettingsFragment.handleEncryptionPasswordSet(dialog, input);
   }
}
