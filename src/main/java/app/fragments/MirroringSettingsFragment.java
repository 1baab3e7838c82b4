/*
 * Settings screen for notification mirroring: a main switch plus wifi-only, skip-silent,
 * app-filter and test rows. Mirroring is on only when the system has granted notification listener
 * access and the "mirroring_enabled" preference is set. refreshSwitches reads both on every
 * onStart and after each change. It then sets the switches, dims the dependent rows and rebinds
 * the listeners with the new flags. Listener classes capture those flags and call the static
 * forward methods to reach the private handlers. Changes to the preference are followed by
 * ProcessGuardService.update, and turning mirroring on without access opens the system listener
 * settings.
 */
package app.fragments;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.core.app.NotificationCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.ProcessGuardService;
import com.cyvirix.android.notifications.NotificationPoster;
import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.android.ui.SettingsOption;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import app.base.BaseFragment;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.PendingIntents;

public class MirroringSettingsFragment extends BaseFragment {
    /**
     * These five rows are found in onCreateView; refreshSwitches expects the view to exist
     * already.
     */
    private SettingsOption mirroringOption;

    private SettingsOption wifiOnlyOption;

    private SettingsOption skipSilentOption;

    private SettingsOption appFiltersOption;

    private SettingsOption testMirroringOption;

    // Entry points used by the listener classes of this screen.
    public static void forwardWifiOnlyChanged(CompoundButton buttonView, boolean isChecked) {
        setWifiOnlyPreference(buttonView, isChecked);
    }

    public static void forwardAccessClick(MirroringSettingsFragment fragment, View view) {
        fragment.onAccessClick(view);
    }

    public static void forwardEnableMirroring(MirroringSettingsFragment fragment, MaterialDialog dialog, DialogAction action) {
        fragment.enableMirroring(dialog, action);
    }

    public static void forwardServiceToggled(MirroringSettingsFragment fragment, boolean isEnabled, CompoundButton buttonView, boolean isChecked) {
        fragment.onServiceToggled(isEnabled, buttonView, isChecked);
    }

    public static void forwardTestMirroringClick(MirroringSettingsFragment fragment, boolean isEnabled, boolean isMirroringEnabled, View view) {
        fragment.onTestMirroringClick(isEnabled, isMirroringEnabled, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_mirroring_settings, container, false);
        mirroringOption = (SettingsOption) result.findViewById(R.id.mirroring_service);
        wifiOnlyOption = (SettingsOption) result.findViewById(R.id.wifi_only);
        skipSilentOption = (SettingsOption) result.findViewById(R.id.skip_silent_notifs);
        appFiltersOption = (SettingsOption) result.findViewById(R.id.app_mirror_filters);
        testMirroringOption = (SettingsOption) result.findViewById(R.id.test_mirroring);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen view is tracked only on a fresh creation, not on a restore.
        if (savedInstanceState == null) {
            Analytics.trackScreen("mirroring");
        }
    }

    private void onAccessClick(View view) {
        // The cast assumes the parent is a ContainerFragment.
        ContainerFragment parent = (ContainerFragment)getParentFragment();
        parent.showMainScreen();
    }

    private void onTestMirroringClick(boolean isEnabled, boolean isMirroringEnabled, View view) {
        // Three cases. Access and the preference both on: post a test notification. Access granted
        // but the preference off: offer to enable mirroring. No access: prompt the user to open
        // the listener settings.
        if (isEnabled && isMirroringEnabled) {
            Intent intent = new Intent(CyvirixApplication.instance, LaunchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The same PendingIntent serves both the notification tap and the Done action, and
            // both open LaunchActivity. The request code is fixed for this notification.
            PendingIntent pendingLaunch = PendingIntents.createActivity(CyvirixApplication.instance, 230485723, intent, 0);
            NotificationCompat.Builder builder = NotificationPoster.createBuilder()
                    .setContentTitle(getString(R.string.label_test_mirror))
                    .setContentText(getString(R.string.desc_test_mirror))
                    .setContentIntent(pendingLaunch)
                    .addAction(R.drawable.ic_action_close, getString(R.string.label_done), pendingLaunch)
                    .setChannelId("important");

            // The notification id is constant, so a repeated test replaces the previous test
            // notification instead of adding another.
            AndroidUtils.getNotificationManager().notify(3, builder.build());
        } else if (isEnabled) {
            showEnableMirroringDialog();
        } else {
            showEnablePromptDialog();
        }
    }

    private static void setWifiOnlyPreference(CompoundButton buttonView, boolean isChecked) {
        AccountUtil.UserSettings.putBoolean("mirroring_wifi_only", isChecked);
    }

    private static void setSkipSilentPreference(CompoundButton buttonView, boolean isChecked) {
        AccountUtil.UserSettings.putBoolean("mirroring_skip_silent", isChecked);
    }

    private void refreshSwitches() {
        boolean isEnabled = NotificationMirrorer.isListenerEnabled();
        boolean mirroringWanted = AccountUtil.UserSettings.getBoolean("mirroring_enabled");

        // The switch listener is cleared first, so setting the checked state from code is not
        // handled as a user toggle that writes the preference again.
        mirroringOption.setSwitchListener(null);
        // Example: the preference is true but access was revoked in system settings, so the switch
        // shows off.
        mirroringOption.setSwitchChecked(isEnabled && mirroringWanted);
        mirroringOption.setSwitchListener(new SettingsToggleListener(this, isEnabled));

        wifiOnlyOption.setSwitchChecked(AccountUtil.UserSettings.getBoolean("mirroring_wifi_only"));
        wifiOnlyOption.setSwitchListener((buttonView, isChecked) -> setWifiOnlyPreference(buttonView, isChecked));

        skipSilentOption.setSwitchChecked(AccountUtil.UserSettings.getBoolean("mirroring_skip_silent"));
        skipSilentOption.setSwitchListener((buttonView, isChecked) -> setSkipSilentPreference(buttonView, isChecked));

        appFiltersOption.setOnClickListener(new ShowDetailsClickListener(this));

        // Lists the rows whose look depends on whether mirroring is fully on.
        List<SettingsOption> disabledWithNoToggle = new ArrayList<SettingsOption>() {{
            add(wifiOnlyOption);
            add(skipSilentOption);
            add(appFiltersOption);
            add(testMirroringOption);
        }};

        for (SettingsOption option : disabledWithNoToggle) {
          // The rows are dimmed to 0.54 alpha when either access or the preference is off. They
          // keep their listeners, so the test row can still be tapped and leads to the dialogs.
          if (!isEnabled || !mirroringWanted) {
            option.setAlpha(0.54f);
          } else {
            option.setAlpha(1.0f);
          }
        }

        // The listener is rebuilt on each refresh so it carries the flags just read; an older
        // listener would still hold the flags of an earlier refresh.
        testMirroringOption.setOnClickListener(new ToggleClickListener(this, isEnabled, mirroringWanted));
    }

    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.label_notification_mirroring);

        Window window = getActivity().getWindow();

        if (Build.VERSION.SDK_INT >= 23) {
            AndroidUtils.clearLightStatusBar(window);
        }

        window.setStatusBarColor(getResources().getColor(R.color.midgreen));

        // Refreshing on every start picks up access the user granted in system settings while away
        // from this screen.
        refreshSwitches();
    }

    protected void showEnableMirroringDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.label_notification_mirroring_not_enabled)
                .content(R.string.desc_notification_mirroring_not_enabled)
                .positiveText(R.string.label_enable)
                .onPositive(new DialogResultCallback(this))
                .show();
    }

    /**
     * Writes the preference and updates the guard service. This dialog is shown only when listener
     * access is already granted, so nothing else is needed.
     */
    private void enableMirroring(MaterialDialog dialog, DialogAction action) {
        AccountUtil.UserSettings.putBoolean("mirroring_enabled", true);

        // The guard service is updated after the preference is written, so the update happens with
        // the new value already stored.
        ProcessGuardService.update(getActivity());

        refreshSwitches();
    }

    protected void showEnablePromptDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.label_notification_mirroring_not_enabled)
                .content(R.string.desc_notification_mirroring_not_enabled)
                .positiveText(R.string.label_enable_mirroring_from_prompt)
                .onPositive((dialog, action) -> onEnablePromptAccepted(dialog, action))
                .show();
    }

    /**
     * Ignores its arguments and only opens the system notification listener settings.
     */
    private static void onEnablePromptAccepted(MaterialDialog dialog, DialogAction action) {
        AndroidUtils.openNotificationListenerSettings();
    }

    private void onServiceToggled(boolean isEnabled, CompoundButton buttonView, boolean isChecked) {
        // The preference is written even when access is missing. Example: with no access, checking
        // the switch stores true and opens the settings. On return, onStart's refresh shows the
        // switch on once access has been granted.
        AccountUtil.UserSettings.putBoolean("mirroring_enabled", isChecked);

        ProcessGuardService.update(getActivity());

        // isEnabled is the access state captured at the last refresh. Turning the switch off, or
        // on with access, just redraws the screen.
        if (isEnabled || !isChecked) {
            refreshSwitches();
        } else {
            AndroidUtils.openNotificationListenerSettings();
        }
    }
}
