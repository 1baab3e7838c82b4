/*
 * Shows and edits the SMS sync preferences kept in Prefs. onCreate turns sync off when SMS
 * permissions are missing, onCreateView hides the sync rows without support, and each onResume
 * rebuilds the switches through updateSettingsViews. A ResultEvent with request code 40 turns sync
 * on once permissions are granted.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.Permissions;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.analytics.Analytics;
import com.cyvirix.android.base.BaseFragment;
import com.cyvirix.android.base.ResultEvent;
import com.cyvirix.android.util.EventBus;
import com.cyvirix.android.util.PermissionUtils;
import com.cyvirix.android.util.Prefs;
import com.cyvirix.android.util.Settings;

public class SmsSettingsFragment extends BaseFragment {
	@Bind(R.id.version_requirement) View mVersionRequirement;
	@Bind(R.id.sms_sync) SettingsOption mSmsSync;
	@Bind(R.id.mms_wifi_only) SettingsOption mMmsWifiOnly;
	@Bind(R.id.synced_sms_notifications) SettingsOption mSyncedNotifications;
	@Bind(R.id.switch_to_texting) SettingsOption mSwitchToTexting;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs only on first creation, so a rotation neither re-tracks the screen nor resets the
		// preference.
		if (savedInstanceState == null) {
            Analytics.trackScreen("sms");
            if (!PermissionUtils.hasPermissions(Permissions.SMS)) {
                Prefs.putBoolean("sms_sync_enabled", false);
                NotificationManagerCompat.from(CyvirixApplication.context).cancel(10);
            }
        }
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_settings, container, false);
        ButterKnife.bind(this, view);

        // Rows stay visible when sync is already enabled, even without support; only unsupported
        // and disabled together show the version notice.
        if (!Settings.isSmsSyncSupported() && !Prefs.getBoolean("sms_sync_enabled")) {
            mSmsSync.setVisibility(View.GONE);
            mMmsWifiOnly.setVisibility(View.GONE);
            mVersionRequirement.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.label_sms);
		updateSettingsViews();
	}

    public void onEventMainThread(ResultEvent event) {
        // Removing the sticky event first keeps the same result from being delivered again later.
        EventBus.removeStickyEvent(ResultEvent.class);
        if (event.requestCode == 40 && PermissionUtils.hasPermissions(Permissions.SMS))
            Prefs.putBoolean("sms_sync_enabled", true);
    }

    final void updateSettingsViews() {
        // Sync counts as on only when both the preference and the SMS permissions hold; e.g. a set
        // flag with a revoked permission shows the switch off.
        boolean smsSyncEnabled = Prefs.getBoolean("sms_sync_enabled") && PermissionUtils.hasPermissions(Permissions.SMS);
        // The listener is cleared while the state is set and reattached after, so this refresh is
        // not handed to the previous listener.
        mSmsSync.setSwitchListener(null);
        mSmsSync.setSwitchChecked(smsSyncEnabled);
        mSmsSync.setSwitchListener(new SyncSwitchListener(this));

        mMmsWifiOnly.setSwitchChecked(Prefs.getBoolean("mms_sync_wifi_only"));
		mMmsWifiOnly.setSwitchListener(new MmsWifiSwitchListener(this));
		
		if (SmsFragment.hasOtherSmsDevice()) {
			mSyncedNotifications.setVisibility(View.VISIBLE);
			// Inverted: the switch is on when the ignore flag is false.
			mSyncedNotifications.setSwitchChecked(!Prefs.getBoolean("ignore_synced_sms_notifications"));
			mSyncedNotifications.setSwitchListener(new NotificationSwitchListener(this));

			mSwitchToTexting.setVisibility(View.VISIBLE);
			mSwitchToTexting.setOnClickListener(new TextingClickListener(this));
		} else {
			mSyncedNotifications.setVisibility(View.GONE);
			mSwitchToTexting.setVisibility(View.GONE);
		}
    }
}
