package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.Wait;
import com.cyvirix.android.etc.Bridge;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.notifications.mirroring.NotificationMirroringService;
import com.cyvirix.android.ui.LaunchActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
public class MirroringSettingsFragmentTest {
    private static final NotificationListenerService.RankingMap RANKING =
            new NotificationListenerService.RankingMap(new NotificationListenerService.Ranking[0]);

    /** The host runs the listener and the Bridge in the ":mirroring" process, the UI in the main one. */
    private static void inProcess(String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.pid = Process.myPid();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    private static void idleInMirroringProcess() {
        inProcess("com.cyvirix.android:mirroring");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        inProcess("com.cyvirix.android");
    }

    private static void grantListenerAccess() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(RuntimeEnvironment.getApplication(), NotificationMirroringService.class).flattenToString());
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static StatusBarNotification sbn(String packageName, int id, Notification notification) {
        return new StatusBarNotification(packageName, packageName, id, null, 10001, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    private static StatusBarNotification post(String packageName, int id, String title) {
        install(packageName);
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
                .setContentTitle(title).setContentText("text of " + title).build();
        return sbn(packageName, id, notification);
    }

    private static List<JSONObject> ephemerals(String apiKey, int atLeast) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (TestServer.server.getEphemerals(apiKey).size() < atLeast && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        return TestServer.server.getEphemerals(apiKey);
    }

    private static LaunchActivity openMirroringTab() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_mirroring);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void switchesAndTestNotificationDoWhatTheySay() throws Exception {
        String apiKey = TestServer.signIn("settings@example.com");
        AccountUtil.UserSettings.putBoolean("onboarded", true);
        grantListenerAccess();
        LaunchActivity activity = openMirroringTab();

        activity.findViewById(R.id.mirroring_service).findViewById(R.id.settings_option_switch).performClick();
        assertTrue(AccountUtil.UserSettings.getBoolean("mirroring_enabled"));

        // Wifi only: on a mobile connection nothing is mirrored
        activity.findViewById(R.id.wifi_only).findViewById(R.id.settings_option_switch).performClick();
        assertTrue(AccountUtil.UserSettings.getBoolean("mirroring_wifi_only"));
        NotificationMirroringService service = Robolectric.setupService(NotificationMirroringService.class);
        service.onNotificationPosted(post("com.example.news", 1, "Headline"), RANKING);
        assertEquals(0, ephemerals(apiKey, 1).size());
        activity.findViewById(R.id.wifi_only).findViewById(R.id.settings_option_switch).performClick();
        assertFalse(AccountUtil.UserSettings.getBoolean("mirroring_wifi_only"));

        // Test notification: posted as id 3 and mirrored by the listener
        activity.findViewById(R.id.test_mirroring).performClick();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification test = shadowOf(manager).getNotification(3);
        assertEquals(activity.getString(R.string.label_test_mirror), test.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        service.onNotificationPosted(sbn(activity.getPackageName(), 3, test), RANKING);
        JSONObject mirror = ephemerals(apiKey, 1).get(0).getJSONObject("push");
        assertEquals(activity.getString(R.string.label_test_mirror), mirror.getString("title"));
    }

    @Test
    public void appUncheckedInListIsNotMirrored() throws Exception {
        String apiKey = TestServer.signIn("apps@example.com");
        AccountUtil.UserSettings.putBoolean("onboarded", true);
        AccountUtil.UserSettings.putBoolean("mirroring_enabled", true);
        grantListenerAccess();
        install("com.example.muted");
        // The host binds the Bridge service of the ":mirroring" process
        Bridge bridge = Robolectric.setupService(Bridge.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), Bridge.class), bridge.onBind(null));

        LaunchActivity activity = openMirroringTab();
        activity.findViewById(R.id.app_mirror_filters).performClick();
        // Queued work runs as if in the ":mirroring" process (where the Bridge handles its messages); clicks in the main one
        long end = System.currentTimeMillis() + 30000;
        ListView list;
        do {
            Thread.sleep(50);
            idleInMirroringProcess();
            list = activity.findViewById(android.R.id.list);
        } while ((list == null || list.getAdapter() == null) && System.currentTimeMillis() < end);

        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AppListLoader.AppEntry) list.getAdapter().getItem(i)).packageName.equals("com.example.muted")) {
                position = i;
            }
        }
        CheckBox box = list.getAdapter().getView(position, null, list).findViewById(R.id.enabled);
        assertTrue(box.isChecked());
        box.performClick();
        idleInMirroringProcess();
        // The first sync turns on skipping silent notifications (these are): let it run, then turn that off as the
        // settings switch does, so that the list alone decides
        SyncReceiver.scheduleSync();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Wait.until(() -> AccountUtil.UserSettings.getBoolean("mirroring_skip_silent"));
        AccountUtil.UserSettings.putBoolean("mirroring_skip_silent", false);

        NotificationMirroringService service = Robolectric.setupService(NotificationMirroringService.class);
        service.onNotificationPosted(post("com.example.muted", 1, "Muted"), RANKING);
        service.onNotificationPosted(post("com.example.loud", 1, "Loud"), RANKING);
        List<JSONObject> sent = ephemerals(apiKey, 1);
        assertEquals(1, sent.size());
        assertEquals("com.example.loud", sent.get(0).getJSONObject("push").getString("package_name"));
    }
}
