package com.cyvirix.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;

import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.Bridge;
import com.cyvirix.android.etc.ClipboardSync;
import com.cyvirix.android.etc.LogBroadcastReceiver;
import com.cyvirix.android.etc.SyncReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.Deflater;

import app.messaging.PushToken;
import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
public class GcmServiceTest {
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    public static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestServer.settle();
    }

    /** Signs in and runs the first sync, after which new pushes are notified. */
    public static String signInAndSync(String email) throws Exception {
        String apiKey = TestServer.signIn(email);
        SyncReceiver.scheduleSync();
        assertTrue(waitFor(SyncReceiver::hasSyncCursor));
        return apiKey;
    }

    private static void handIn(String key, String value) {
        Map<String, String> data = new HashMap<>();
        data.put(key, value);
        Robolectric.setupService(GcmService.class).onMessageReceived(new RemoteMessage(data));
    }

    public static boolean hasEphemeral(String apiKey, String type) {
        for (JSONObject message : TestServer.server.getEphemerals(apiKey)) {
            if (type.equals(message.optJSONObject("push").optString("type"))) return true;
        }
        return false;
    }

    @Test
    public void tickleMessageSyncsAndNotifiesPushFromOtherDevice() throws Exception {
        signInAndSync("gcm-tickle@example.com");
        String otherKey = TestServer.server.createAccount("gcm-tickle@example.com");
        JSONObject desk = TestServer.server.call(otherKey, "POST", "/v2/devices", new JSONObject().put("nickname", "Desk"));
        TestServer.server.call(otherKey, "POST", "/v2/pushes", new JSONObject().put("type", "note")
                .put("title", "Hello").put("body", "From the desk").put("source_device_iden", desk.getString("iden")));

        handIn("json", "{\"type\":\"tickle\",\"subtype\":\"push\"}");

        assertTrue(waitFor(() -> !notifications().isEmpty()));
        Notification n = notifications().get(0);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("From the desk", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("me", n.getChannelId());
        // A self push: copy and share
        assertEquals(2, n.actions.length);
        assertEquals(RuntimeEnvironment.getApplication().getString(android.R.string.copy), n.actions[0].title.toString());
    }

    @Test
    public void newTokenIsSentWithThisDevice() throws Exception {
        String apiKey = TestServer.signIn("gcm-token@example.com");

        Robolectric.setupService(GcmService.class).onNewToken("token-from-fcm");

        assertEquals("token-from-fcm", PushToken.getToken());
        assertTrue(waitFor(() -> AccountUtil.getDeviceIden() != null));
        JSONArray devices = TestServer.server.call(apiKey, "GET", "/v2/devices", null).getJSONArray("devices");
        assertEquals(AccountUtil.getDeviceIden(), devices.getJSONObject(0).getString("iden"));
        assertEquals("token-from-fcm", devices.getJSONObject(0).getString("push_token"));
    }

    @Test
    public void compressedPingIsAnsweredWithPongAndForeignEphemeralsAreIgnored() throws Exception {
        String apiKey = TestServer.signIn("gcm-ping@example.com");

        // An ephemeral meant for another user (a target but no source) is dropped; so is a payload without bytes.
        handIn("json", "{\"type\":\"push\",\"push\":{\"type\":\"ping\",\"target_user_iden\":\"someone-else\"}}");
        handIn("payload", "eJwrKMrPSs1VslIqSMzLAgAOLwK6");
        waitFor(() -> false);
        assertFalse(hasEphemeral(apiKey, "pong"));

        byte[] json = "{\"type\":\"push\",\"push\":{\"type\":\"ping\"}}".getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(json);
        deflater.finish();
        byte[] buffer = new byte[256];
        int n = deflater.deflate(buffer);
        Map<String, String> data = new HashMap<>();
        data.put("payload", Base64.encodeToString(buffer, 0, n, Base64.NO_WRAP));
        data.put("bytes", Integer.toString(json.length));
        Robolectric.setupService(GcmService.class).onMessageReceived(new RemoteMessage(data));

        assertTrue(waitFor(() -> hasEphemeral(apiKey, "pong")));
    }

    @Test
    public void dismissalAndClipFromAnotherDevice() throws Exception {
        signInAndSync("gcm-types@example.com");
        assertTrue(waitFor(() -> AccountUtil.getDeviceIden() != null));
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(11, new Notification.Builder(app, "me").setSmallIcon(android.R.drawable.stat_notify_chat).build());

        // A dismissal of a text cancels the texting notification and is handed on to the mirroring service.
        handIn("json", "{\"type\":\"push\",\"push\":{\"type\":\"dismissal\",\"package_name\":\"sms\",\"notification_id\":\"7\"}}");
        assertTrue(waitFor(() -> dismissal(app) != null));
        assertNull(shadowOf(nm).getNotification(11));
        Intent dismissal = dismissal(app);
        assertEquals("7", new JSONObject(dismissal.getStringExtra(Intent.EXTRA_TEXT)).getString("notification_id"));

        // A clip from this device itself is not applied again; one from another device goes to ClipboardSync.
        handIn("json", "{\"type\":\"push\",\"push\":{\"type\":\"clip\",\"body\":\"own\",\"source_device_iden\":\"" + AccountUtil.getDeviceIden() + "\"}}");
        handIn("json", "{\"type\":\"push\",\"push\":{\"type\":\"clip\",\"body\":\"copied\",\"source_device_iden\":\"desk\"}}");
        assertTrue(waitFor(() -> clipBroadcast(app) != null));
        TestServer.settle();
        assertEquals("copied", clipBroadcast(app));
        // For a pro account with clipboard sync on, the receiver puts it on the clipboard.
        AccountUtil.UserSettings.putBoolean("clipboard_sync_enabled", true);
        AccountUtil.saveProfile(TestServer.server.call(AccountUtil.getAuthToken(), "GET", "/v2/users/me", null).put("pro", true));
        new ClipboardSync().onReceive(app, new Intent(app, ClipboardSync.class).putExtra(Intent.EXTRA_TEXT, "copied"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static Intent dismissal(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            if ("dismiss_notification".equals(intent.getAction())) return intent;
        }
        return null;
    }

    private static String clipBroadcast(Application app) {
        String text = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ClipboardSync.class.getName())
                    && intent.hasExtra(Intent.EXTRA_TEXT)) {
                assertNull("only one clip is applied", text);
                text = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }
        return text;
    }

    /** The host runs the Bridge in the ":mirroring" process and GcmService in the main one. */
    private static void inProcess(String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.pid = Process.myPid();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    /** Waits for the background work of the main process, then runs the queued messages in the ":mirroring" one. */
    private static boolean deliverToMirroringProcess(BooleanSupplier condition) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(50);
        }
        // The main process only hands the change on; the ":mirroring" process applies it.
        assertFalse(condition.getAsBoolean());
        inProcess("com.cyvirix.android:mirroring");
        try {
            return waitFor(condition);
        } finally {
            inProcess("com.cyvirix.android");
        }
    }

    @Test
    public void muteAndUnmuteReachTheMirroringProcess() throws Exception {
        TestServer.signIn("gcm-mute@example.com");
        Application app = RuntimeEnvironment.getApplication();
        inProcess("com.cyvirix.android");
        // The host binds the Bridge service of the ":mirroring" process
        Bridge bridge = Robolectric.setupService(Bridge.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Bridge.class), bridge.onBind(null));
        SharedPreferences disabled = app.getSharedPreferences("mirroring_disabled_apps", 0);

        handIn("json", "{\"type\":\"push\",\"push\":{\"type\":\"mute\",\"package_name\":\"com.example.chatty\"}}");
        assertTrue(deliverToMirroringProcess(() -> disabled.getBoolean("com.example.chatty", false)));

        handIn("json", "{\"type\":\"push\",\"push\":{\"type\":\"unmute\",\"package_name\":\"com.example.chatty\"}}");
        assertTrue(deliverToMirroringProcess(() -> !disabled.contains("com.example.chatty")));
    }

    @Test
    public void logRequestStoresThisDevicesLogOnTheServer() throws Exception {
        String apiKey = signInAndSync("gcm-log@example.com");
        assertTrue(waitFor(() -> AccountUtil.getDeviceIden() != null && LogBroadcastReceiver.getLogFile().exists()));
        TestServer.settle();

        handIn("json", "{\"type\":\"push\",\"push\":{\"type\":\"log_request\"}}");

        String key = "log_" + AccountUtil.getDeviceIden();
        assertTrue(waitFor(() -> {
            try {
                return TestServer.server.call(apiKey, "POST", "/v3/get-permanent", new JSONObject().put("key", key)).has("data");
            } catch (Exception e) {
                return false;
            }
        }));
        String stored = TestServer.server.call(apiKey, "POST", "/v3/get-permanent", new JSONObject().put("key", key)).getString("data");
        assertTrue(stored.startsWith("Device: "));
        String onDevice = new String(Files.readAllBytes(LogBroadcastReceiver.getLogFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(onDevice.startsWith(stored));
    }
}
