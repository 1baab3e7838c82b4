/*
 * Stateless switch listener. It forwards every change to SettingsFragment.handleRemoteFilesToggle,
 * which saves remote_files_enabled and schedules a sync.
 */
package app.fragments;

import android.widget.CompoundButton;

public final class RemoteFilesSwitchListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SettingsFragment.handleRemoteFilesToggle(compoundButton, z);
    }
}
