/*
 * Click listener that holds a SettingsFragment and passes every click, with the clicked view, to
 * SettingsFragment.handleSignOutClick.
 */
package app.fragments;

import android.view.View;

public final class HostClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public HostClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment.handleSignOutClick(this.fragment, view);
    }
}
