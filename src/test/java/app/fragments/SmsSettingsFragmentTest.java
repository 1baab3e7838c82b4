package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.View;
import android.widget.CompoundButton;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.sms.TelephonyStore;
import com.cyvirix.android.ui.LaunchActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.resources.Features;
import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
public class SmsSettingsFragmentTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }

    private static String signInPhone(String email) throws Exception {
        String apiKey = TestServer.signInPhone(email);
        AccountUtil.UserSettings.putBoolean("onboarded", true);
        return apiKey;
    }

    /** The SMS tab loads once the first sync has filled the cache. */
    private static void syncOnce() throws InterruptedException {
        SyncReceiver.scheduleSync();
        for (int i = 0; i < 200 && !SyncReceiver.hasSyncCursor(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static LaunchActivity openSmsTab() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_sms);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static CompoundButton toggle(LaunchActivity activity, int option) {
        CompoundButton button = activity.findViewById(option).findViewById(R.id.settings_option_switch);
        button.performClick();
        ShadowLooper.idleMainLooper();
        return button;
    }

    private static void acceptConsent() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void syncSwitchAfterConsentSyncsTheSmsStoreAndOtherSwitchesStoreTheirSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyStore.install();
        shadowOf(app).grantPermissions(Features.SMS_PERMISSIONS);
        String apiKey = signInPhone("smssettings@example.com");
        ContentValues sms = new ContentValues();
        sms.put("address", "+15557654321");
        sms.put("body", "Synced after the switch");
        sms.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);
        syncOnce();
        // A Huawei phone: its protected-apps screen is offered as well, beneath the consent dialog.
        ResolveInfo protectedApps = new ResolveInfo();
        protectedApps.activityInfo = new ActivityInfo();
        protectedApps.activityInfo.packageName = "com.huawei.systemmanager";
        protectedApps.activityInfo.name = "com.huawei.systemmanager.optimize.process.ProtectActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setClassName(
                protectedApps.activityInfo.packageName, protectedApps.activityInfo.name), protectedApps);
        LaunchActivity activity = openSmsTab();

        CompoundButton sync = toggle(activity, R.id.sms_sync);
        assertFalse(AccountUtil.UserSettings.getBoolean("sms_sync_enabled"));
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        acceptConsent();
        assertTrue(AccountUtil.UserSettings.getBoolean("sms_sync_enabled"));
        assertTrue(sync.isChecked());
        String key = AccountUtil.getDeviceIden() + "_threads";
        JSONObject threads = null;
        for (long end = System.currentTimeMillis() + 30000; threads == null; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                threads = TestServer.server.call(apiKey, "POST", "/v3/get-permanent", new JSONObject().put("key", key));
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) throw new AssertionError("no " + key, e);
            }
        }
        assertEquals("Synced after the switch", threads.getJSONObject("data").getJSONArray("threads")
                .getJSONObject(0).getJSONObject("latest").getString("body"));

        toggle(activity, R.id.sms_sync);
        assertFalse(AccountUtil.UserSettings.getBoolean("sms_sync_enabled"));
        assertFalse(sync.isChecked());

        // MMS over Wi-Fi only is on by default (set by the first sync); the switch turns it off.
        assertTrue(((CompoundButton) activity.findViewById(R.id.mms_wifi_only)
                .findViewById(R.id.settings_option_switch)).isChecked());
        toggle(activity, R.id.mms_wifi_only);
        assertFalse(AccountUtil.UserSettings.getBoolean("mms_sync_wifi_only"));

        toggle(activity, R.id.system_battery_optimization_disabled);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutPermissionsConsentAsksForThemAndEnablesSyncOnlyWhenGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyStore.install();
        signInPhone("askme@example.com");
        AccountUtil.UserSettings.putBoolean("sms_sync_enabled", true);
        syncOnce();
        LaunchActivity activity = openSmsTab();
        // Opening the tab without the permissions clears a stale setting.
        assertFalse(AccountUtil.UserSettings.getBoolean("sms_sync_enabled"));

        CompoundButton sync = toggle(activity, R.id.sms_sync);
        acceptConsent();
        assertFalse(sync.isChecked());
        assertEquals(40, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Features.SMS_PERMISSIONS);
        int[] granted = new int[Features.SMS_PERMISSIONS.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(40, Features.SMS_PERMISSIONS, granted);
        ShadowLooper.idleMainLooper();
        assertTrue(AccountUtil.UserSettings.getBoolean("sms_sync_enabled"));
        assertTrue(sync.isChecked());
    }

    @Test
    public void withAnotherSmsDeviceSyncedNotificationsAndSwitchToTextingShow() throws Exception {
        String apiKey = signInPhone("twophones@example.com");
        TestServer.server.call(apiKey, "POST", "/v2/devices", new JSONObject()
                .put("nickname", "Other phone").put("type", "android").put("has_sms", true));
        syncOnce();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Features.SMS_PERMISSIONS);
        LaunchActivity activity = openSmsTab();

        CompoundButton notifications = activity.findViewById(R.id.synced_sms_notifications)
                .findViewById(R.id.settings_option_switch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.synced_sms_notifications).getVisibility());
        assertTrue(notifications.isChecked());
        toggle(activity, R.id.synced_sms_notifications);
        assertTrue(AccountUtil.UserSettings.getBoolean("ignore_synced_sms_notifications"));

        activity.findViewById(R.id.switch_to_texting).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ParentFragment parent = (ParentFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ParentFragment).findFirst().get();
        assertTrue(parent.getChildFragmentManager().findFragmentById(R.id.content) instanceof TextingFragment);
    }
}
