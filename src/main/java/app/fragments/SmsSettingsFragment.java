package app.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.ProcessGuardService;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.sms.SmsObserverReceiver;
import com.cyvirix.android.sms.SmsSyncReceiver;
import com.cyvirix.android.ui.SettingsOption;

import app.analytics.Analytics;
import app.res.BaseActivity;
import app.res.BaseFragment;
import app.resources.Features;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.Events;
import app.util.HuaweiProtectedApps;
import app.util.Permissions;
import i0.b_2;
import i0.f_2;

/**
 * The switches are rebuilt from stored settings and the current SMS permission state, not from
 * their previous on-screen state.
 */
public class SmsSettingsFragment extends BaseFragment {
    private SettingsOption smsSyncOption;
    private SettingsOption mmsWifiOption;
    private SettingsOption syncedNotificationsOption;
    private SettingsOption switchToTextingOption;
    private SettingsOption batteryOptimizationOption;

    // Static entry points used by the listener classes
    public static void onSwitchToTextingClicked(SmsSettingsFragment fragment, View view) {
        fragment.showPermissionPrompt(view);
    }

    public static void onBatteryOptimizationToggled(SmsSettingsFragment fragment, CompoundButton button, boolean isChecked) {
        fragment.openBatterySettings(button, isChecked);
    }

    public static void onProtectedAppsAction(f_2 dialog, b_2 which) {
        acknowledgeDialog(dialog, which);
    }

    public static void onConsentAccepted(SmsSettingsFragment fragment, f_2 dialog, b_2 which) {
        fragment.acceptSmsConsent(dialog, which);
    }

    public static void onSyncedNotificationsToggled(CompoundButton button, boolean isChecked) {
        saveIgnoreNotifications(button, isChecked);
    }

    public static void onSmsSyncToggled(SmsSettingsFragment fragment, CompoundButton button, boolean isChecked) {
        fragment.handleSmsSyncToggle(button, isChecked);
    }

    /**
     * Runs the same refresh sequence as enableSmsSync, then re-reads the switches so they match
     * the new setting.
     */
    private void disableSmsSync() {
        AccountUtil.UserSettings.putBoolean("sms_sync_enabled", false);
        ProcessGuardService.update(t());
        SmsObserverReceiver.sendRefresh();
        SmsSyncReceiver.requestSync();
        SyncReceiver.scheduleSync();
        refreshOptions();
    }

    private void enableSmsSync() {
        AccountUtil.UserSettings.putBoolean("sms_sync_enabled", true);
        // Every time sync is turned on, the upload timestamp is reset to 0. Disabling sync leaves
        // it untouched.
        AccountUtil.UserSettings.putLong("phonebook_uploaded_timestamp", 0L);
        ProcessGuardService.update(t());
        SmsObserverReceiver.sendRefresh();
        SmsSyncReceiver.requestSync();
        SyncReceiver.scheduleSync();
        refreshOptions();
    }

    /**
     * If the settings screen cannot be launched, refreshOptions puts the switch back to its real
     * state. The event is logged only when the launch call returns without throwing.
     */
    private void openBatterySettings(CompoundButton toggle, boolean wantsChecked) {
        try {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            F1(intent);
            Analytics.newEvent("battery_optimization_disabled_setting_tapped")
                    .put("wants_checked", wantsChecked)
                    .log();
        } catch (Exception ex) {
            // Settings screen unavailable: restore the switch state
            refreshOptions();
        }
    }

    /**
     * Checking the switch only opens a dialog. Sync is turned on later, through acceptSmsConsent
     * or the permission result.
     */
    private void handleSmsSyncToggle(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // When protected apps are available, only that dialog is shown and sync is not enabled
            // on this path.
            if (HuaweiProtectedApps.isAvailable()) {
                new f_2.d_2(t())
                        .c(R.string.desc_huawei_protected_apps)
                        .g(O().getColor(R.color.text_primary))
                        .s(R.string.label_manage)
                        .v(new DismissCallback())
                        .a()
                        .show();
            } else {
                new f_2.d_2(t())
                        .k(R.drawable.ic_sms)
                        .g(O().getColor(R.color.text_primary))
                        .B(R.string.label_sms_sync)
                        .c(R.string.desc_sms_disclosure)
                        .x(R.string.label_accept)
                        .q(R.string.label_deny)
                        .w(new ConsentDialogListener(this))
                        .u((dialog, which) -> onConsentDenied(dialog, which))
                        .a()
                        .show();
            }
        } else {
            disableSmsSync();
        }
    }

    /**
     * Sync is enabled at once only if every required permission is held. Otherwise request code 40
     * is used, and onEventMainThread checks for that code.
     */
    private void acceptSmsConsent(f_2 dialog, b_2 which) {
        if (Permissions.areAllGranted(Features.requiredSmsPermissions)) {
            enableSmsSync();
        } else {
            // Keeps the switch off until the permission result arrives.
            smsSyncOption.setSwitchChecked(false);
            Permissions.requestPermissions(t(), Features.requestedSmsPermissions, 40);
        }
    }

    private void onConsentDenied(f_2 dialog, b_2 which) {
        smsSyncOption.setSwitchChecked(false);
    }

    private static void acknowledgeDialog(f_2 dialog, b_2 which) {
        HuaweiProtectedApps.openProtectedApps();
    }

    /**
     * The value is stored inverted: switch on means "ignore" is false. Line 356 reads it back the
     * same way.
     */
    private static void saveIgnoreNotifications(CompoundButton c, boolean b) {
        AccountUtil.UserSettings.putBoolean("ignore_synced_sms_notifications", !b);
    }

    private static void saveMmsWifiOnly(CompoundButton c, boolean b) {
        AccountUtil.UserSettings.putBoolean("mms_sync_wifi_only", b);
    }

    private void showPermissionPrompt(View v) {
        // The parent must be a ParentFragment, or the cast throws.
        ParentFragment parent = (ParentFragment) M();
        parent.showDeviceList(true);
    }

    private void refreshOptions() {
        // The switch shows on only when the setting is on and the permissions are still granted.
        boolean sms_sync_on = AccountUtil.UserSettings.getBoolean("sms_sync_enabled") && Permissions.areAllGranted(Features.requiredSmsPermissions);

        // The listener is detached first so that, if setting the state notifies it, the update is
        // not handled as a user toggle.
        smsSyncOption.setSwitchListener(null);
        smsSyncOption.setSwitchChecked(sms_sync_on);
        smsSyncOption.setSwitchListener(new SmsSyncSwitchListener(this));

        // The ignore-battery-optimizations setting exists only from API 23, so the option is
        // hidden below that.
        if (Build.VERSION.SDK_INT >= 23) {
            batteryOptimizationOption.setSwitchListener(null);
            batteryOptimizationOption.setVisibility(View.VISIBLE);
            batteryOptimizationOption.setSwitchChecked(AndroidUtils.isIgnoringBatteryOptimizations());
            batteryOptimizationOption.setSwitchListener(new BatteryOptimizationSwitchListener(this));
        } else {
            batteryOptimizationOption.setVisibility(View.GONE);
        }

        mmsWifiOption.setSwitchChecked(AccountUtil.UserSettings.getBoolean("mms_sync_wifi_only"));
        mmsWifiOption.setSwitchListener((buttonView, isChecked) -> saveMmsWifiOnly(buttonView, isChecked));

        // The notification and texting options only appear when ParentFragment reports other
        // streams.
        if (ParentFragment.hasOtherStreams()) {
            syncedNotificationsOption.setVisibility(View.VISIBLE);
            syncedNotificationsOption.setSwitchChecked(!AccountUtil.UserSettings.getBoolean("ignore_synced_sms_notifications"));
            syncedNotificationsOption.setSwitchListener(new SyncedNotificationsSwitchListener());

            switchToTextingOption.setVisibility(View.VISIBLE);
            switchToTextingOption.setOnClickListener(new SwitchToTextingClickListener(this));
        } else {
            syncedNotificationsOption.setVisibility(View.GONE);
            switchToTextingOption.setVisibility(View.GONE);
        }
    }

    @Override
    public void L0() {
        super.L0();
        t().setTitle(R.string.label_sms);
        Window window = t().getWindow();
        // The light status bar flag exists only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            AndroidUtils.clearLightStatusBar(window);
        }
        window.setStatusBarColor(O().getColor(R.color.midgreen));
        // Re-reads every switch here so they match stored settings and the current permissions.
        refreshOptions();
    }

    public void onEventMainThread(BaseActivity.PermissionsResultEvent push_rationale) {
        // Unregistering happens for every result, whatever its request code.
        Events.unregisterClass(BaseActivity.PermissionsResultEvent.class);
        // Only the request made in acceptSmsConsent (code 40) can enable sync, and only if every
        // permission was granted.
        if (push_rationale.requestCode == 40 && Permissions.areAllGranted(Features.requiredSmsPermissions)) {
            enableSmsSync();
        }
    }

    @Override
    public void q0(Bundle bundle) {
        super.q0(bundle);
        // On first creation only: if permissions are missing, the stored flag is cleared so it
        // cannot claim sync is on.
        if (bundle == null) {
            Analytics.trackScreen("sms");
            if (!Permissions.areAllGranted(Features.requiredSmsPermissions)) {
                AccountUtil.UserSettings.putBoolean("sms_sync_enabled", false);
                AndroidUtils.getNotificationManager().b(10);
            }
        }
    }

    @Override
    public View u0(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.fragment_sms_settings, container, false);
        smsSyncOption = (SettingsOption) root.findViewById(R.id.sms_sync);
        batteryOptimizationOption = (SettingsOption) root.findViewById(R.id.system_battery_optimization_disabled);
        mmsWifiOption = (SettingsOption)root.findViewById(R.id.mms_wifi_only);
        syncedNotificationsOption = (SettingsOption) root.findViewById(R.id.synced_sms_notifications);
        switchToTextingOption = (SettingsOption) root.findViewById(R.id.switch_to_texting);

        // The options are hidden only if the device is not SMS capable and sync is off. If sync is
        // already on, the switch stays visible so it can be turned off.
        if (!AndroidUtils.isSmsCapable2() && !AccountUtil.UserSettings.getBoolean("sms_sync_enabled")) {
            smsSyncOption.setVisibility(View.GONE);
            mmsWifiOption.setVisibility(View.GONE);
            root.findViewById(R.id.version_requirement).setVisibility(View.VISIBLE);
        }

        String privacyLabel = U(R.string.label_privacy_policy_sms);
        TextView privacyView = (TextView) root.findViewById(R.id.privacy);
        privacyView.setText(Html.fromHtml(String.format("<a href=\"https://help.app.example/articles/play-store-privacy-policy/\">%s</a>", privacyLabel)));
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());

        return root;
    }
}
