/*
 * Click listener that forwards the clicked view, together with the SettingsFragment captured at
 * construction, to the static SettingsFragment.handleNotificationSettingsClick.
 */
package app.fragments;

import android.view.View;

public final class ConversationToggleDelegate implements View.OnClickListener {
    public final SettingsFragment fragment;

    public ConversationToggleDelegate(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsFragment.handleNotificationSettingsClick(this.fragment, view);
    }
}
