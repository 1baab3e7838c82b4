/*
 * Builds and drives the settings screen. onCreateView looks up each option view and hides the ones
 * that do not apply to the running SDK. bindPreferences runs on every onResume; it fills the views
 * from Prefs and AccountUtil.UserSettings and attaches fresh listeners. Listener objects such as
 * DirectShareSwitchListener reach the private handlers through the public static bridges, which
 * write the setting and often trigger a follow-up such as a sync, a service update or an activity
 * recreate. Sign-out, deletion and history clearing go through confirmation dialogs and run their
 * work on a BackgroundTask. The ringtone picker returns through onActivityResult, which saves the
 * choice before the next onResume rebinds it.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import app.analytics.Analytics;
import app.base.BaseFragment;
import app.resources.ApiClient;
import app.util.AccountUtil;
import app.util.BackgroundTask;
import app.util.EasterEggPlayer;
import app.util.AndroidUtils;
import app.util.EndToEndCrypto;
import app.util.Events;
import app.util.HttpClient;
import app.util.Prefs;
import app.util.ToastHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.ProcessGuardService;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.ui.LicensesActivity;
import com.cyvirix.android.ui.SettingsOption;

public class SettingsFragment extends BaseFragment {
    /**
     * Option views are assigned in onCreateView and stay null until then, so bindPreferences and
     * every handler that touches them must run after the view exists.
     */
    private SettingsOption clearHistoryOption;
    private SettingsOption clipboardSyncOption;
    private SettingsOption copyLinksOption;
    private SettingsOption customizationOption;
    private SettingsOption darkModeOption;
    private SettingsOption deleteAccountOption;
    private SettingsOption directShareOption;
    private SettingsOption endToEndOption;
    private SettingsOption foregroundServiceOption;
    private SettingsOption logOutOption;
    private TextView advancedSettingsView;
    private SettingsOption remoteFilesOption;
    private SettingsOption soundOption;
    private TextView versionView;
    private SettingsOption vibrateOption;

    /**
     * Ignores the view; every call just registers a tap with EasterEggPlayer.
     */
    private static void onPlaceholderClick(View view) {
        EasterEggPlayer.onTap();
    }

    /**
     * The flag is written before ProcessGuardService.update runs, so the update happens with the
     * new setting already stored.
     */
    private void onForegroundServiceToggled(CompoundButton toggle, boolean checked) {
        AccountUtil.UserSettings.putBoolean("force_foreground_service", checked);
        ProcessGuardService.update(requireActivity());
    }

    /**
     * Works out the tone to show and to hand to the picker. No stored value means the default URI
     * for type 2, the stored word silent means no URI, and anything else is parsed as a URI.
     * Example: after the picker returned silent, toneUri is null, the label reads none, and the
     * picker later opens with nothing preselected.
     */
    private void setupNotificationTone() {
        String tonePref = Prefs.getString("notification_tone_uri");
        Uri toneUri;
        if (tonePref != null) {
            if (tonePref.equals("silent")) {
                toneUri = null;
            } else {
                toneUri = Uri.parse(tonePref);
            }
        } else {
            toneUri = RingtoneManager.getDefaultUri(2);
        }

        if (toneUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(requireActivity(), toneUri);
            // getRingtone yields null when it cannot create a ringtone for the URI, so the label
            // falls back to none instead of failing.
            if (ringtone != null) {
                soundOption.setDescription(ringtone.getTitle(requireActivity()));
            } else {
                soundOption.setDescription(R.string.label_none);
            }
        } else {
            soundOption.setDescription(R.string.label_none);
        }

        // The listener captures the URI resolved here, so it is rebuilt on each bind to match the
        // latest stored tone.
        soundOption.setOnClickListener(new UriClickListener(this, toneUri));
    }

    /**
     * Generic confirmation prompt. The title is the fixed are-you-sure label and the positive
     * button carries messageRes, such as the sign-out label. The action is only handed to
     * RunnableConfirmListener; nothing runs until that listener is invoked.
     */
    static void confirmAction(Activity activity, int messageRes, Runnable action) {
        new MaterialDialog.Builder(activity)
            .title(R.string.label_sure_prompt)
            .positiveText(messageRes)
            .negativeText(R.string.label_cancel)
            .onPositive(new RunnableConfirmListener(action))
            .build()
            .show();
    }

    /**
     * A positive press reaches the static disableEncryption through a lambda; cancelling does
     * nothing.
     */
    private void showDisableEncryptionDialog() {
        new MaterialDialog.Builder(requireActivity())
            .iconRes(R.drawable.logo_lock)
            .title(R.string.label_encryption_disable_prompt)
            .content(R.string.desc_encryption_disable)
            .positiveText(R.string.label_disable)
            .negativeText(R.string.label_cancel)
            .onPositive((dialog, which) -> disableEncryption(dialog, which))
            .build()
            .show();
    }

    private void showEnableEncryptionDialog() {
        new MaterialDialog.Builder(requireActivity())
            .iconRes(R.drawable.logo_lock)
            .title(R.string.label_encryption_enable_prompt)
            .content(R.string.desc_encryption)
            .positiveText(R.string.label_enable)
            .negativeText(R.string.label_cancel)
            .onPositive(new ConfirmCallback(this))
            .build()
            .show();
    }

    /**
     * The input is typed as a masked password. The entered text goes to TextInputCallback and is
     * not read here.
     */
    private void showSetPasswordDialog() {
        new MaterialDialog.Builder(requireActivity())
            .iconRes(R.drawable.logo_lock)
            .title(R.string.label_encryption_password)
            .content(R.string.desc_encryption_password)
            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
            .input(0, 0, false, new TextInputCallback())
            .build()
            .show();
    }

    /**
     * Opened by setClipboardSync and setDarkMode when the user is not Pro; the learn-more button
     * is handled by ShowDialogCallback.
     */
    private void showProUpsell() {
        new MaterialDialog.Builder(requireActivity())
            .title(R.string.cyvirix_pro)
            .content(R.string.desc_cyvirix_pro_required)
            .iconRes(R.drawable.ribbon)
            .positiveText(R.string.label_learn_more)
            .negativeText(R.string.label_cancel)
            .onPositive(new ShowDialogCallback(this))
            .build()
            .show();
    }

    /**
     * Rereads every stored value into the views and replaces all listeners. It is called from
     * onResume and again after each refused Pro toggle, so calling it more than once only
     * refreshes the screen to the stored state.
     */
    private void bindPreferences() {
        // Notifications
        setupNotificationTone();
        // Read once and reused for the O check here and the M check for direct share.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.O) {
            // Only from O, matching the visibility rules in onCreateView.
            customizationOption.setOnClickListener(new ConversationToggleDelegate(this));
        }
        vibrateOption.setSwitchChecked(Prefs.getBoolean("notifications_vibrate"));
        vibrateOption.setSwitchListener(new StaticCheckedForwarder());

        // Clipboard sync
        clipboardSyncOption.setSwitchListener(null);
        // The listener is removed just before this and restored just after, so loading the stored
        // state is not taken as a toggle. A non-Pro user always sees the switch off, because isPro
        // gates the stored flag.
        clipboardSyncOption.setSwitchChecked(AccountUtil.isPro() && AccountUtil.UserSettings.getBoolean("clipboard_sync_enabled"));
        clipboardSyncOption.setSwitchListener(new CheckedStateForwarder(this));

        // Dark mode
        darkModeOption.setSwitchListener(null);
        // Same detach, set, reattach order as clipboard sync, so the refresh never reaches
        // setDarkMode, which for a Pro user recreates the activity.
        darkModeOption.setSwitchChecked(AccountUtil.isPro() && AccountUtil.UserSettings.getBoolean("dark_mode"));
        darkModeOption.setSwitchListener(new CheckedStateListener(this));

        // Copy links
        copyLinksOption.setSwitchChecked(AccountUtil.UserSettings.getBoolean("automatically_copy_links_notes"));
        copyLinksOption.setSwitchListener(new CheckedForwarder());

        // Direct share
        if (sdkVersion >= Build.VERSION_CODES.M) {
            directShareOption.setVisibility(View.VISIBLE);
            // The stored flag is hide_direct_share, so the switch shows its negation: hide false
            // renders as checked.
            directShareOption.setSwitchChecked(!AccountUtil.UserSettings.getBoolean("hide_direct_share"));
            directShareOption.setSwitchListener(new DirectShareSwitchListener());
        }

        // Remote files
        remoteFilesOption.setVisibility(View.VISIBLE);
        // Unlike direct share, remote files is made visible on every SDK level.
        remoteFilesOption.setSwitchChecked(AccountUtil.UserSettings.getBoolean("remote_files_enabled"));
        remoteFilesOption.setSwitchListener(new RemoteFilesSwitchListener());

        // End-to-end encryption
        endToEndOption.setOnClickListener(new ForwardingClickListener(this));
        advancedSettingsView.setOnClickListener(new NoArgClickListener());

        // Force foreground service
        foregroundServiceOption.setSwitchChecked(AccountUtil.UserSettings.getBoolean("force_foreground_service"));
        foregroundServiceOption.setSwitchListener(new SettingCheckedListener(this));

        // Danger zone
        clearHistoryOption.setOnClickListener(new ListClickListener(this));
        // The sign-out row shows the signed-in account name as its description.
        logOutOption.setDescription(AccountUtil.getAccount().name);
        logOutOption.setOnClickListener(new HostClickListener(this));
        deleteAccountOption.setDescription(R.string.desc_delete_account);
        deleteAccountOption.setOnClickListener(new HostActionClickListener(this));

        // Version
        versionView.setText(String.format("v%s", "18.10.8"));
    }

    /**
     * Request code 39 has to match the check in onActivityResult. currentTone may be null when silent is
     * selected.
     */
    private void pickRingtone(Uri currentTone, View view) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 2);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.label_select_tone));
        // Preselects the current tone; a null value preselects nothing, which matches the silent
        // case.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentTone);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(2));
        // The picker offers both default and silent entries; picking silent comes back as a null
        // picked URI, which onActivityResult stores as silent.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        // The result arrives in onActivityResult, where it is saved to Prefs.
        startActivityForResult(intent, 39);
    }

    /**
     * Ignores the dialog and button and just runs the action; handleConfirmRunnable exposes it to
     * callers outside the fragment.
     */
    private static void runAction(Runnable action, MaterialDialog dialog, DialogAction which) {
        action.run();
    }

    /**
     * The handler for the disable dialog's positive button. It replaces the stored encryption
     * password and confirms with a toast.
     */
    private static void disableEncryption(MaterialDialog dialog, DialogAction which) {
        EndToEndCrypto.setPassword("");
        ToastHelper.showResString(R.string.label_encryption_disabled);
    }

    /**
     * The dialog arguments are unused; it only opens the password entry dialog.
     */
    private void openPasswordDialog(MaterialDialog dialog, DialogAction which) {
        showSetPasswordDialog();
    }

    /**
     * The CharSequence from the input dialog is turned into a String before it is stored as the
     * encryption password.
     */
    private static void enableEncryption(MaterialDialog dialog, CharSequence password) {
        EndToEndCrypto.setPassword(password.toString());
        ToastHelper.showResString(R.string.label_encryption_enabled);
    }

    /**
     * NEW_TASK lets the intent start from the activity returned by requireActivity(). The analytics source is
     * "copypaste" whether the upsell came from clipboard sync or dark mode.
     */
    private void openProUpgrade(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent("com.cyvirix.android.VIEW_PRO");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        requireActivity().startActivity(intent);
        Analytics.newEvent("go_upgrade").putString("source", "copypaste").send();
    }

    private void openAppNotificationSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
        startActivity(intent);
    }

    /**
     * Writes to Prefs rather than UserSettings, and bindPreferences reads the switch back from the
     * same Prefs key.
     */
    private static void setVibrate(CompoundButton toggle, boolean enabled) {
        Prefs.putBoolean("notifications_vibrate", enabled);
    }

    /**
     * Sends an authorized DELETE to the pushes endpoint through
     * BackgroundTask.executeOnThreadPool. On success it shows a toast and schedules a sync. A
     * non-success response and any exception both give the same error toast, so failures never
     * propagate to the caller.
     */
    private void clearHistory(MaterialDialog dialog, DialogAction which) {
        new BackgroundTask() {
            @Override
            protected void performWork() {
                try {
                    if (HttpClient.newAuthorizedRequest(ApiClient.pushesEndpoint()).delete().isSuccessful()) {
                        ToastHelper.showResString(R.string.toast_clear_history_success);
                        SyncReceiver.scheduleSync();
                    } else {
                        ToastHelper.showResString(R.string.toast_clear_history_error);
                    }
                } catch (Exception e) {
                    ToastHelper.showResString(R.string.toast_clear_history_error);
                }
            }
        }.executeOnThreadPool();
    }

    /**
     * Nothing is deleted here; the request is sent only from clearHistory.
     */
    private void showClearHistoryDialog(View view) {
        new MaterialDialog.Builder(requireActivity())
            .title(R.string.label_clear_push_history)
            .content(R.string.desc_clear_history)
            .positiveText(R.string.label_delete)
            .negativeText(R.string.label_cancel)
            .onPositive(new ShowDialogCallbackTwo(this))
            .build()
            .show();
    }

    /**
     * Signs out on this device only. There is no server call, just removeAccount with the
     * user_requested reason, run through BackgroundTask.
     */
    private void logOut() {
        new BackgroundTask() {
            @Override
            protected void performWork() {
                AccountUtil.removeAccount("user_requested");
            }
        }.executeOnThreadPool();
    }

    private void showSignOutDialog(View view) {
        confirmAction(requireActivity(), R.string.label_sign_out, new RefreshTask(this));
    }

    /**
     * The local account is removed, with reason account_deleted, only after the server DELETE
     * succeeds. A failed or throwing request shows the error toast and leaves the account in
     * place.
     */
    private void deleteAccount() {
        new BackgroundTask() {
            @Override
            protected void performWork() {
                try {
                    if (HttpClient.newAuthorizedRequest(ApiClient.accountEndpoint()).delete().isSuccessful()) {
                        ToastHelper.showResString(R.string.toast_delete_account_success);
                        AccountUtil.removeAccount("account_deleted");
                    } else {
                        ToastHelper.showResString(R.string.toast_delete_account_error);
                    }
                } catch (Exception e) {
                    ToastHelper.showResString(R.string.toast_delete_account_error);
                }
            }
        }.executeOnThreadPool();
    }

    private void showDeleteAccountDialog(View view) {
        confirmAction(requireActivity(), R.string.label_delete_account, new RefreshRunnable(this));
    }

    /**
     * For a Pro user the flag is stored and ProcessGuardService is updated. Example: a non-Pro
     * user turns the switch on, so isPro is false and nothing is saved. The upsell opens, and
     * bindPreferences rewrites the switch to false, snapping it back off.
     */
    private void setClipboardSync(CompoundButton toggle, boolean enabled) {
        if (AccountUtil.isPro()) {
            AccountUtil.UserSettings.putBoolean("clipboard_sync_enabled", enabled);
            ProcessGuardService.update(requireActivity());
        } else {
            showProUpsell();
            bindPreferences();
        }
    }

    /**
     * For a Pro user the flag is saved, the default night mode becomes 2 when enabled and 1
     * otherwise, and the activity is recreated so the mode applies. A non-Pro user gets the same
     * upsell and reset as clipboard sync.
     */
    private void setDarkMode(CompoundButton toggle, boolean enabled) {
        if (AccountUtil.isPro()) {
            AccountUtil.UserSettings.putBoolean("dark_mode", enabled);
            if (enabled) {
                AppCompatDelegate.setDefaultNightMode(2);
            } else {
                AppCompatDelegate.setDefaultNightMode(1);
            }
            // recreate reuses the current intent, which is why onCreate clears the encryption
            // extras after reading them.
            requireActivity().recreate();
        } else {
            showProUpsell();
            bindPreferences();
        }
    }

    private static void setCopyLinks(CompoundButton toggle, boolean enabled) {
        AccountUtil.UserSettings.putBoolean("automatically_copy_links_notes", enabled);
    }

    /**
     * Checked means shown, so the stored hide flag is the inverse. A SyncEvent is posted here
     * rather than a sync being scheduled.
     */
    private static void setDirectShare(CompoundButton toggle, boolean enabled) {
        AccountUtil.UserSettings.putBoolean("hide_direct_share", !enabled);
        Events.post(new SyncReceiver.SyncEvent());
    }

    private static void setRemoteFiles(CompoundButton toggle, boolean enabled) {
        AccountUtil.UserSettings.putBoolean("remote_files_enabled", enabled);
        SyncReceiver.scheduleSync();
    }

    /**
     * Picks the dialog from the current state: when encryption is on it offers disabling, and when
     * it is off it offers enabling.
     */
    private void showEncryptionDialog(View view) {
        if (EndToEndCrypto.isEncryptionEnabled()) {
            showDisableEncryptionDialog();
        } else {
            showEnableEncryptionDialog();
        }
    }

    // --- Static bridges used by the listener classes ---

    public static void handleDarkModeToggle(SettingsFragment fragment, CompoundButton toggle, boolean checked) {
        // Each bridge that targets a private instance method takes the fragment as a parameter,
        // while the bridges for copy links, direct share, remote files, vibrate and customization
        // need none because their targets are static.
        fragment.setDarkMode(toggle, checked);
    }

    public static void handleClipboardSyncToggle(SettingsFragment fragment, CompoundButton toggle, boolean checked) {
        fragment.setClipboardSync(toggle, checked);
    }

    public static void handleCopyLinksToggle(CompoundButton toggle, boolean checked) {
        setCopyLinks(toggle, checked);
    }

    public static void handleDirectShareToggle(CompoundButton toggle, boolean checked) {
        setDirectShare(toggle, checked);
    }

    public static void handleRemoteFilesToggle(CompoundButton toggle, boolean checked) {
        setRemoteFiles(toggle, checked);
    }

    public static void handleVibrateToggle(CompoundButton toggle, boolean checked) {
        setVibrate(toggle, checked);
    }

    public static void handleCustomizationClick(View view) {
        onPlaceholderClick(view);
    }

    public static void handleNotificationSettingsClick(SettingsFragment fragment, View view) {
        fragment.openAppNotificationSettings(view);
    }

    public static void handleForegroundServiceToggle(SettingsFragment fragment, CompoundButton toggle, boolean checked) {
        fragment.onForegroundServiceToggled(toggle, checked);
    }

    public static void handleEncryptionClick(SettingsFragment fragment, View view) {
        fragment.showEncryptionDialog(view);
    }

    public static void handleClearHistoryClick(SettingsFragment fragment, View view) {
        fragment.showClearHistoryDialog(view);
    }

    public static void handleSignOutClick(SettingsFragment fragment, View view) {
        fragment.showSignOutDialog(view);
    }

    public static void handleDeleteAccountClick(SettingsFragment fragment, View view) {
        fragment.showDeleteAccountDialog(view);
    }

    public static void handleLogOutConfirm(SettingsFragment fragment) {
        fragment.logOut();
    }

    public static void handleToneClick(SettingsFragment fragment, Uri currentTone, View view) {
        fragment.pickRingtone(currentTone, view);
    }

    public static void handleConfirmRunnable(Runnable action, MaterialDialog dialog, DialogAction which) {
        runAction(action, dialog, which);
    }

    public static void handleDeleteAccountConfirm(SettingsFragment fragment) {
        fragment.deleteAccount();
    }

    public static void handleClearHistoryConfirm(SettingsFragment fragment, MaterialDialog dialog, DialogAction which) {
        fragment.clearHistory(dialog, which);
    }

    public static void handleEncryptionPasswordSet(MaterialDialog dialog, CharSequence password) {
        enableEncryption(dialog, password);
    }

    public static void handleEncryptionPasswordConfirm(SettingsFragment fragment, MaterialDialog dialog, DialogAction which) {
        fragment.openPasswordDialog(dialog, which);
    }

    public static void handleProUpgradeConfirm(SettingsFragment fragment, MaterialDialog dialog, DialogAction which) {
        fragment.openProUpgrade(dialog, which);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Licenses open in an app screen, privacy and terms open external pages through
        // ACTION_VIEW, and any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_licenses:
                Intent licensesIntent = new Intent(requireActivity(), LicensesActivity.class);
                startActivity(licensesIntent);
                return true;
            case R.id.menu_privacy_policy:
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.service.example/privacy"));
                startActivity(privacyIntent);
                return true;
            case R.id.menu_terms_of_service:
                Intent tosIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.service.example/tos"));
                startActivity(tosIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(R.string.label_settings);
        Window window = requireActivity().getWindow();
        // AndroidUtils.setLightStatusBar runs only on M and up, and only when the
        // light_system_bars resource is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getResources().getBoolean(R.bool.light_system_bars)) {
            AndroidUtils.setLightStatusBar(window);
        }
        window.setStatusBarColor(getResources().getColor(R.color.window_background));
        // Rebinding on every resume picks up changed values, such as the tone saved in
        // onActivityResult, which the framework calls before onResume.
        bindPreferences();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than -1 returns early and leaves the stored tone unchanged.
        if (resultCode != -1) {
            return;
        }
        if (requestCode == 39) {
            // A null picked URI means the silent entry was chosen. It is stored as the word
            // silent, which setupNotificationTone maps back to no tone.
            Uri picked = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (picked != null) {
                Prefs.putString("notification_tone_uri", picked.toString());
            } else {
                Prefs.putString("notification_tone_uri", "silent");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Only a fresh creation is tracked, so recreation with saved state is not counted again.
        if (savedInstanceState == null) {
            Analytics.trackScreen("settings");
        }
        // Check for encryption password issues
        if (requireActivity().getIntent().getBooleanExtra("end_to_end_password_mismatch", false)) {
            if (EndToEndCrypto.isEncryptionEnabled()) {
                showSetPasswordDialog();
            } else {
                showEnableEncryptionDialog();
            }
        } else if (requireActivity().getIntent().getBooleanExtra("end_to_end_no_password", false)) {
            showEnableEncryptionDialog();
        }
        // Both extras are cleared so the same intent, which is reused when setDarkMode recreates
        // the activity, does not raise the prompt again.
        requireActivity().getIntent().removeExtra("end_to_end_no_password");
        requireActivity().getIntent().removeExtra("end_to_end_password_mismatch");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        customizationOption = (SettingsOption) root.findViewById(R.id.notification_customization);
        soundOption = (SettingsOption) root.findViewById(R.id.notification_sound);
        vibrateOption = (SettingsOption) root.findViewById(R.id.notifications_vibrate);
        clipboardSyncOption = (SettingsOption) root.findViewById(R.id.clipboard_sync);
        darkModeOption = (SettingsOption) root.findViewById(R.id.dark_mode);
        copyLinksOption = (SettingsOption) root.findViewById(R.id.automatic_copy_links_notes);
        directShareOption = (SettingsOption) root.findViewById(R.id.direct_share);
        remoteFilesOption = (SettingsOption) root.findViewById(R.id.remote_files);
        advancedSettingsView = (TextView) root.findViewById(R.id.advanced_settings);
        endToEndOption = (SettingsOption) root.findViewById(R.id.end_to_end_encryption);
        foregroundServiceOption = (SettingsOption) root.findViewById(R.id.force_foreground_service);
        clearHistoryOption = (SettingsOption) root.findViewById(R.id.clear_history);
        logOutOption = (SettingsOption) root.findViewById(R.id.log_out);
        deleteAccountOption = (SettingsOption) root.findViewById(R.id.delete_account);
        versionView = (TextView) root.findViewById(R.id.version);

        // From O on, sound and vibrate are hidden and customization is kept; below O it is the
        // reverse. bindPreferences wires customization only from O to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            soundOption.setVisibility(View.GONE);
            vibrateOption.setVisibility(View.GONE);
        } else {
            customizationOption.setVisibility(View.GONE);
        }
        // Hidden from SDK 30 on, though bindPreferences still loads its state and attaches its
        // listener.
        if (Build.VERSION.SDK_INT >= 30 /* Build.VERSION_CODES.R */) {
            foregroundServiceOption.setVisibility(View.GONE);
        }
        return root;
    }
}
