/*
 * Checked-change listener that passes the toggled CompoundButton and its new checked state, with
 * the SmsSettingsFragment captured at construction, to the static
 * SmsSettingsFragment.onSmsSyncToggled.
 */
package app.fragments;

import android.widget.CompoundButton;

public final class CheckedChangeDelegate implements CompoundButton.OnCheckedChangeListener {
    public final SmsSettingsFragment fragment;

    public CheckedChangeDelegate(SmsSettingsFragment smsSettingsFragment) {
        this.fragment = smsSettingsFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SmsSettingsFragment.onSmsSyncToggled(this.fragment, compoundButton, isChecked);
    }
}
