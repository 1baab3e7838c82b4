/*
 * Click listener tied to one SettingsFragment. Each click passes that fragment and the view to
 * SettingsFragment.handleClearHistoryClick.
 */
package app.fragments;

import android.view.View;

public final /* synthetic */ class ListClickListener implements View.OnClickListener {
    public final /* synthetic */ SettingsFragment fragment;

    public ListClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsFragment.handleClearHistoryClick(this.fragment, view);
    }
}
