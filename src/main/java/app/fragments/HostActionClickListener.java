/*
 * Click listener that holds a SettingsFragment and passes every click, with the clicked view, to
 * SettingsFragment.handleDeleteAccountClick.
 */
package app.fragments;

import android.view.View;

public final class HostActionClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public HostActionClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment.handleDeleteAccountClick(this.fragment, view);
    }
}
