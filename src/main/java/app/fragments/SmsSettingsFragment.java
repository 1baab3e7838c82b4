/*
 * Settings screen for SMS sync, MMS over Wi-Fi, battery optimization and synced SMS notifications,
 * with the preferences kept in AccountUtil.UserSettings. refreshOptions redraws the switches from
 * the stored settings and granted permissions and reattaches their listeners. It runs on resume
 * and after every enable or disable. Turning sync on goes through a consent dialog, which either
 * enables sync at once or requests SMS permissions with request code 40; that result returns as an
 * ActivityResultEvent and enables sync if the permissions are now granted. Turning sync off takes
 * effect immediately.
 */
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.ProcessGuardService;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.sms.SmsObserverReceiver;
import com.cyvirix.android.sms.SmsSyncReceiver;
import com.cyvirix.android.ui.SettingsOption;

import app.analytics.Analytics;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.resources.Features;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.Events;
import app.util.HuaweiProtectedApps;
import app.util.Permissions;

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

    public static void onProtectedAppsAction(MaterialDialog dialog, DialogAction which) {
        acknowledgeDialog(dialog, which);
    }

    public static void onConsentAccepted(SmsSettingsFragment fragment, MaterialDialog dialog, DialogAction which) {
        fragment.acceptSmsConsent(dialog, which);
    }

    public static void onSyncedNotificationsToggled(CompoundButton button, boolean isChecked) {
        saveIgnoreNotifications(button, isChecked);
    }

    public static void onSmsSyncToggled(SmsSettingsFragment fragment, CompoundButton button, boolean isChecked) {
        fragment.handleSmsSyncToggle(button, isChecked);
    }

    /**
     * Stores the flag, then makes the same four notify calls in the same order as enableSmsSync,
     * and finally redraws the switches.
     */
    private void disableSmsSync() {
        AccountUtil.UserSettings.putBoolean("sms_sync_enabled", false);
        ProcessGuardService.update(requireActivity());
        SmsObserverReceiver.sendRefresh();
        SmsSyncReceiver.requestSync();
        SyncReceiver.scheduleSync();
        refreshOptions();
    }

    private void enableSmsSync() {
        AccountUtil.UserSettings.putBoolean("sms_sync_enabled", true);
        // Enabling also resets the stored phonebook upload timestamp to 0, which disabling leaves
        // alone.
        AccountUtil.UserSettings.putLong("phonebook_uploaded_timestamp", 0L);
        ProcessGuardService.update(requireActivity());
        SmsObserverReceiver.sendRefresh();
        SmsSyncReceiver.requestSync();
        SyncReceiver.scheduleSync();
        refreshOptions();
    }

    /**
     * The switch itself is not changed here; the refreshOptions call in onResume reads the real
     * optimization state when the user returns. The analytics event is sent only if startActivity
     * did not throw.
     */
    private void openBatterySettings(CompoundButton toggle, boolean wantsChecked) {
        try {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(intent);
            Analytics.newEvent("battery_optimization_disabled_setting_tapped")
                    .putBoolean("wants_checked", wantsChecked)
                    .send();
        } catch (Exception ex) {
            // Settings screen unavailable: restore the switch state
            refreshOptions();
        }
    }

    private void handleSmsSyncToggle(CompoundButton compoundButton, boolean isChecked) {
        // Checking the switch does not enable sync by itself. enableSmsSync runs only after
        // consent with the permissions granted, while unchecking disables sync at once.
        if (isChecked) {
            // When protected apps are available, that dialog is shown too, beneath the consent
            // dialog that turns sync on.
            if (HuaweiProtectedApps.isAvailable()) {
                new MaterialDialog.Builder(requireActivity())
                        .content(R.string.desc_huawei_protected_apps)
                        .contentColor(getResources().getColor(R.color.text_primary))
                        .neutralText(R.string.label_manage)
                        .onNeutral(new DismissCallback())
                        .build()
                        .show();
            }
            // Accept leads through ConsentDialogListener to acceptSmsConsent. Deny only unchecks
            // the switch and writes no setting.
            new MaterialDialog.Builder(requireActivity())
                    .iconRes(R.drawable.ic_sms)
                    .contentColor(getResources().getColor(R.color.text_primary))
                    .title(R.string.label_sms_sync)
                    .content(R.string.desc_sms_disclosure)
                    .positiveText(R.string.label_accept)
                    .negativeText(R.string.label_deny)
                    .onPositive(new ConsentDialogListener(this))
                    .onNegative((dialog, which) -> onConsentDenied(dialog, which))
                    .build()
                    .show();
        } else {
            disableSmsSync();
        }
    }

    private void acceptSmsConsent(MaterialDialog dialog, DialogAction which) {
        // If the permissions are already granted, sync is enabled now. Otherwise the switch is
        // reset and the permissions are requested with code 40, and onEventMainThread enables sync
        // if the result grants them.
        if (Permissions.areAllGranted(Features.requiredSmsPermissions)) {
            enableSmsSync();
        } else {
            smsSyncOption.setSwitchChecked(false);
            Permissions.requestPermissions(requireActivity(), Features.requestedSmsPermissions, 40);
        }
    }

    private void onConsentDenied(MaterialDialog dialog, DialogAction which) {
        smsSyncOption.setSwitchChecked(false);
    }

    private static void acknowledgeDialog(MaterialDialog dialog, DialogAction which) {
        HuaweiProtectedApps.openProtectedApps();
    }

    /**
     * The stored key is the inverse of the switch: switch on stores ignore as false.
     * refreshOptions negates it again when drawing, so the two stay in step.
     */
    private static void saveIgnoreNotifications(CompoundButton c, boolean b) {
        AccountUtil.UserSettings.putBoolean("ignore_synced_sms_notifications", !b);
    }

    /**
     * Stores the switch state directly, with no sync refresh.
     */
    private static void saveMmsWifiOnly(CompoundButton c, boolean b) {
        AccountUtil.UserSettings.putBoolean("mms_sync_wifi_only", b);
    }

    private void showPermissionPrompt(View v) {
        // The parent must be a ParentFragment; any other parent makes this cast throw
        // ClassCastException.
        ParentFragment parent = (ParentFragment) getParentFragment();
        parent.showDevicesPane(true);
    }

    private void refreshOptions() {
        // Sync shows as on only when the stored flag is set and all required permissions are
        // granted. For example, a true flag with one revoked permission draws the switch off.
        boolean sms_sync_on = AccountUtil.UserSettings.getBoolean("sms_sync_enabled") && Permissions.areAllGranted(Features.requiredSmsPermissions);

        // The listener is removed around setSwitchChecked, so this update from code does not reach
        // handleSmsSyncToggle and open the consent dialog or disable sync. The battery switch is
        // guarded the same way.
        smsSyncOption.setSwitchListener(null);
        smsSyncOption.setSwitchChecked(sms_sync_on);
        smsSyncOption.setSwitchListener(new CheckedChangeDelegate(this));

        // The battery optimization settings action exists only from API 23, so older devices hide
        // the option.
        if (Build.VERSION.SDK_INT >= 23) {
            batteryOptimizationOption.setSwitchListener(null);
            batteryOptimizationOption.setVisibility(View.VISIBLE);
            batteryOptimizationOption.setSwitchChecked(AndroidUtils.isIgnoringBatteryOptimizations());
            batteryOptimizationOption.setSwitchListener(new CheckedChangeForwarder(this));
        } else {
            batteryOptimizationOption.setVisibility(View.GONE);
        }

        mmsWifiOption.setSwitchChecked(AccountUtil.UserSettings.getBoolean("mms_sync_wifi_only"));
        mmsWifiOption.setSwitchListener((buttonView, isChecked) -> saveMmsWifiOnly(buttonView, isChecked));

        // The synced notification and texting options appear only when ParentFragment reports
        // other devices; otherwise both are hidden.
        if (ParentFragment.hasOtherDevices()) {
            syncedNotificationsOption.setVisibility(View.VISIBLE);
            syncedNotificationsOption.setSwitchChecked(!AccountUtil.UserSettings.getBoolean("ignore_synced_sms_notifications"));
            syncedNotificationsOption.setSwitchListener(new ToggleCheckListener());

            switchToTextingOption.setVisibility(View.VISIBLE);
            switchToTextingOption.setOnClickListener(new ChannelClickListener(this));
        } else {
            syncedNotificationsOption.setVisibility(View.GONE);
            switchToTextingOption.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.label_sms);
        Window window = requireActivity().getWindow();
        // The light status bar is cleared only on API 23 and above, while the color is set on
        // every version.
        if (Build.VERSION.SDK_INT >= 23) {
            AndroidUtils.clearLightStatusBar(window);
        }
        window.setStatusBarColor(getResources().getColor(R.color.midgreen));
        // Redraws on every resume, so changes made in system settings or permission screens show
        // up.
        refreshOptions();
    }

    public void onEventMainThread(BaseActivity.ActivityResultEvent push_rationale) {
        // This event class is unregistered through Events before the check, whatever the request
        // code.
        Events.unregisterClass(BaseActivity.ActivityResultEvent.class);
        // Only a result for request code 40, the code acceptSmsConsent uses, can enable sync, and
        // only if the permissions are now granted.
        if (push_rationale.requestCode == 40 && Permissions.areAllGranted(Features.requiredSmsPermissions)) {
            enableSmsSync();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs only on first creation, not after recreation from saved state.
        if (bundle == null) {
            Analytics.trackScreen("sms");
            // Without the required permissions, the stored flag is forced off and notification 10
            // is cancelled.
            if (!Permissions.areAllGranted(Features.requiredSmsPermissions)) {
                AccountUtil.UserSettings.putBoolean("sms_sync_enabled", false);
                AndroidUtils.getNotificationManager().cancel(10);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View root = layoutInflater.inflate(R.layout.fragment_sms_settings, container, false);
        smsSyncOption = (SettingsOption) root.findViewById(R.id.sms_sync);
        batteryOptimizationOption = (SettingsOption) root.findViewById(R.id.system_battery_optimization_disabled);
        mmsWifiOption = (SettingsOption)root.findViewById(R.id.mms_wifi_only);
        syncedNotificationsOption = (SettingsOption) root.findViewById(R.id.synced_sms_notifications);
        switchToTextingOption = (SettingsOption) root.findViewById(R.id.switch_to_texting);

        // The sync and MMS options are hidden only when the device is not SMS-capable and sync is
        // off. If sync is still on, they stay visible, so its switch remains available.
        if (!AndroidUtils.isSmsCapable2() && !AccountUtil.UserSettings.getBoolean("sms_sync_enabled")) {
            smsSyncOption.setVisibility(View.GONE);
            mmsWifiOption.setVisibility(View.GONE);
            root.findViewById(R.id.version_requirement).setVisibility(View.VISIBLE);
        }

        String privacyLabel = getString(R.string.label_privacy_policy_sms);
        TextView privacyView = (TextView) root.findViewById(R.id.privacy);
        // The label is wrapped in an HTML link, and LinkMovementMethod makes that link respond to
        // taps.
        privacyView.setText(Html.fromHtml(String.format("<a href=\"https://help.app.example/articles/play-store-privacy-policy/\">%s</a>", privacyLabel)));
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());

        return root;
    }
}
