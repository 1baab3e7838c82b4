/*
 * Runnable holding one SettingsFragment. Running it calls
 * SettingsFragment.handleDeleteAccountConfirm with that fragment.
 */
package app.fragments;

public final /* synthetic */ class RefreshRunnable implements Runnable {
    public final /* synthetic */ SettingsFragment fragment;

    public RefreshRunnable(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SettingsFragment.handleDeleteAccountConfirm(this.fragment);
    }
}
