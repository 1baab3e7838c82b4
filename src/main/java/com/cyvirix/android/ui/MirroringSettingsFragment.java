/*
 * Shows the notification-mirroring settings screen. The layout is inflated and bound, hidden
 * behind a version notice below API level 18, and refreshed from stored preferences on every
 * resume. updateSettings reads whether mirroring is supported and enabled, sets each switch from
 * its preference key, and attaches listener objects that receive the fragment and those two flags.
 * Those flags stay fixed until the next refresh.
 */
package com.cyvirix.android.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.analytics.Analytics;
import com.cyvirix.android.base.BaseFragment;
import com.cyvirix.android.notifications.mirroring.MirroringSupport;
import com.cyvirix.android.util.Prefs;

public class MirroringSettingsFragment extends BaseFragment {
    @Bind(R.id.settings_root) View mSettingsRoot;
    @Bind(R.id.version_requirement) View mVersionRequirement;
    @Bind(R.id.mirroring_service) SettingsOption mMirroring;
    @Bind(R.id.wifi_only) SettingsOption mWifiOnly;
    @Bind(R.id.skip_silent_notifs) SettingsOption mSkipSilent;
    @Bind(R.id.app_mirror_filters) SettingsOption mFilterApps;
    @Bind(R.id.test_mirroring) SettingsOption mTest;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh creation, not a restore after recreation, so the screen is
        // tracked once per real visit.
        if (savedInstanceState == null) {
            Analytics.trackScreen("mirroring");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_mirroring_settings, container, false);
        ButterKnife.bind(this, ret);

        // Below API 18 the settings are hidden and only the requirement notice shows; onResume
        // still runs updateSettings against the hidden views.
        if (Build.VERSION.SDK_INT < 18) {
            mSettingsRoot.setVisibility(View.GONE);
            mVersionRequirement.setVisibility(View.VISIBLE);
        }

        return ret;
    }

    @Override public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.label_notification_mirroring);
        updateSettings();
    }

    final void updateSettings() {
        boolean serviceSupported = MirroringSupport.isAvailable();
        boolean serviceEnabled = Prefs.getBoolean("mirroring_enabled");

        // Clearing the listener first keeps the programmatic checked-state change below from
        // reaching a previously attached listener.
        mMirroring.setSwitchListener(null);
        // Shown as on only when both flags hold; for example, enabled in preferences but
        // unsupported on the device shows off.
        mMirroring.setSwitchChecked(serviceSupported && serviceEnabled);
        mMirroring.setSwitchListener(new MirroringSwitchListener(this, serviceSupported));

        mWifiOnly.setSwitchChecked(Prefs.getBoolean("mirroring_wifi_only"));
        mWifiOnly.setSwitchListener(new WifiOnlySwitchListener(this));

        mSkipSilent.setSwitchChecked(Prefs.getBoolean("mirroring_skip_silent"));
        mSkipSilent.setSwitchListener(new SkipSilentSwitchListener(this));

        mFilterApps.setOnClickListener(new FilterAppsClickListener(this));

        ButterKnife.apply(new DisableOptionAction(this),
                new MirroringOptionsAction(this, serviceSupported, serviceEnabled));

        // The test option gets the same two flags, so what a tap does can depend on support and
        // the stored setting.
        mTest.setOnClickListener(new TestMirroringClickListener(this, serviceSupported, serviceEnabled));
    }
}
