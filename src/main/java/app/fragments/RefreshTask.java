/*
 * Runnable that, when run, calls SettingsFragment.handleLogOutConfirm with the fragment it was
 * built with.
 */
package app.fragments;

public final class RefreshTask implements Runnable {
    public final SettingsFragment owner;

    public RefreshTask(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SettingsFragment.handleLogOutConfirm(owner);
    }
}
