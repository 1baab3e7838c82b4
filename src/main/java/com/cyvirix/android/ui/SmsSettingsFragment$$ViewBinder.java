/*
 * Wires SmsSettingsFragment's version notice and four SettingsOption rows to its fields by id, and
 * nulls all five on unbind. findRequiredView fails with the quoted field name when an id is
 * missing from the layout, and castView converts each row to its field's type; the version notice
 * stays a plain View.
 */
package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.ViewBinder;

import com.cyvirix.android.R;

public class SmsSettingsFragment$$ViewBinder<T extends SmsSettingsFragment> implements ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.version_requirement, "field 'mVersionRequirement'");
        target.mVersionRequirement = view;
        view = finder.findRequiredView(source, R.id.sms_sync, "field 'mSmsSync'");
        target.mSmsSync = finder.castView(view, R.id.sms_sync, "field 'mSmsSync'");
        view = finder.findRequiredView(source, R.id.mms_wifi_only, "field 'mMmsWifiOnly'");
        target.mMmsWifiOnly = finder.castView(view, R.id.mms_wifi_only, "field 'mMmsWifiOnly'");
        view = finder.findRequiredView(source, R.id.synced_sms_notifications, "field 'mSyncedNotifications'");
        target.mSyncedNotifications = finder.castView(view, R.id.synced_sms_notifications, "field 'mSyncedNotifications'");
        view = finder.findRequiredView(source, R.id.switch_to_texting, "field 'mSwitchToTexting'");
        target.mSwitchToTexting = finder.castView(view, R.id.switch_to_texting, "field 'mSwitchToTexting'");
    }

    /**
     * After this the fragment must not touch these fields until bind runs again on a new layout.
     */
    @Override public void unbind(T target) {
        target.mVersionRequirement = null;
        target.mSmsSync = null;
        target.mMmsWifiOnly = null;
        target.mSyncedNotifications = null;
        target.mSwitchToTexting = null;
    }
}
