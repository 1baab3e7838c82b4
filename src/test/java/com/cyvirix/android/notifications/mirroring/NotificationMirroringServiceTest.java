package com.cyvirix.android.notifications.mirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.cyvirix.android.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.util.AccountUtil;
import app.util.EndToEndCrypto;

@RunWith(RobolectricTestRunner.class)
public class NotificationMirroringServiceTest {
    private static final NotificationListenerService.RankingMap RANKING =
            new NotificationListenerService.RankingMap(new NotificationListenerService.Ranking[0]);

    static StatusBarNotification post(String packageName, int id, String title, String text) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
                .setContentTitle(title)
                .setContentText(text)
                .build();
        return new StatusBarNotification(packageName, packageName, id, null, 10001, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    static List<JSONObject> awaitEphemerals(String apiKey, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (TestServer.server.getEphemerals(apiKey).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return TestServer.server.getEphemerals(apiKey);
    }

    private static void broadcast(String action, JSONObject data) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(Intent.EXTRA_TEXT, data.toString()));
        ShadowLooper.idleMainLooper();
    }

    private static List<Intent> broadcasts() {
        return java.util.Arrays.asList(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0]));
    }

    private static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : broadcasts()) {
            if (action.equals(intent.getAction())) found = intent;
        }
        return found;
    }

    @Test
    public void postedIsMirroredAndDismissalFromElsewhereCancelsIt() throws Exception {
        String apiKey = TestServer.signIn("mirror@example.com");
        AccountUtil.UserSettings.putBoolean("mirroring_enabled", true);
        NotificationMirroringService service = Robolectric.setupService(NotificationMirroringService.class);

        StatusBarNotification sbn = post("com.example.chat", 5, "Alice", "Hello there");
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn, RANKING);

        JSONObject mirror = awaitEphemerals(apiKey, 1).get(0).getJSONObject("push");
        assertEquals("mirror", mirror.getString("type"));
        assertEquals("com.example.chat", mirror.getString("package_name"));
        assertEquals("5", mirror.getString("notification_id"));
        assertEquals("Alice", mirror.getString("title"));
        assertEquals("Hello there", mirror.getString("body"));

        // Another device dismisses it: the local notification goes
        broadcast("dismiss_notification", new JSONObject().put("type", "dismissal").put("package_name", "com.example.chat")
                .put("notification_id", "5").put("source_device_iden", "elsewhere"));
        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void replyActionOwnDismissalLocalRemovalAndEncryption() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String apiKey = TestServer.signIn("rules@example.com");
        AccountUtil.UserSettings.putBoolean("mirroring_enabled", true);
        AccountUtil.setDeviceIden("this-device");
        NotificationMirroringService service = Robolectric.setupService(NotificationMirroringService.class);

        // A messaging app's reply action: a reply from another device goes through it once per guid
        StatusBarNotification chat = post("com.whatsapp", 1, "Bob", "Hi");
        PendingIntent replyIntent = PendingIntent.getBroadcast(app, 1,
                new Intent("reply-done").setPackage(app.getPackageName()), PendingIntent.FLAG_MUTABLE);
        chat.getNotification().actions = new Notification.Action[]{new Notification.Action.Builder(null, "Reply", replyIntent)
                .addRemoteInput(new RemoteInput.Builder("text").build()).build()};
        service.onNotificationPosted(chat, RANKING);
        JSONObject mirror = awaitEphemerals(apiKey, 1).get(0).getJSONObject("push");
        JSONObject reply = new JSONObject().put("conversation_iden", mirror.getString("conversation_iden"))
                .put("message", "On my way").put("guid", "g1");
        broadcast("send_reply", reply);
        assertEquals("On my way", RemoteInput.getResultsFromIntent(lastBroadcast("reply-done")).getCharSequence("text").toString());
        int sent = broadcasts().size();
        broadcast("send_reply", reply);
        assertEquals(sent + 1, broadcasts().size());

        // trigger_action fires the mirrored action instead of cancelling; a dismissal from this device is ignored
        StatusBarNotification shop = post("com.example.shop", 7, "Sale", "Today only");
        shop.getNotification().actions = new Notification.Action[]{new Notification.Action.Builder(null, "Open",
                PendingIntent.getBroadcast(app, 2, new Intent("open-shop").setPackage(app.getPackageName()),
                        PendingIntent.FLAG_IMMUTABLE)).build()};
        shadowOf(service).addActiveNotification(shop);
        service.onNotificationPosted(shop, RANKING);
        JSONObject shopMirror = awaitEphemerals(apiKey, 2).get(1).getJSONObject("push");
        assertEquals("com.example.shop_7_null_Open", shopMirror.getJSONArray("actions").getJSONObject(0).getString("trigger_key"));
        JSONObject dismissal = new JSONObject().put("package_name", "com.example.shop").put("notification_id", "7");
        broadcast("dismiss_notification", new JSONObject(dismissal.toString()).put("source_device_iden", AccountUtil.getDeviceIden()));
        assertEquals(1, service.getActiveNotifications().length);
        broadcast("dismiss_notification", dismissal.put("source_device_iden", "elsewhere").put("trigger_action", "com.example.shop_7_null_Open"));
        assertTrue(lastBroadcast("open-shop") != null);
        assertEquals(1, service.getActiveNotifications().length);

        // Removed here: the dismissal goes out, end-to-end encrypted when a password is set
        EndToEndCrypto.setPassword("secret");
        service.onNotificationRemoved(chat);
        JSONObject sentDismissal = awaitEphemerals(apiKey, 3).get(2);
        assertEquals("stream", sentDismissal.getJSONArray("targets").getString(0));
        JSONObject decrypted = new JSONObject(EndToEndCrypto.decrypt(sentDismissal.getJSONObject("push").getString("ciphertext")));
        assertEquals("dismissal", decrypted.getString("type"));
        assertEquals("com.whatsapp", decrypted.getString("package_name"));
    }

    @Test
    public void duplicatesExcludedAppsAndRateLimitAreNotMirrored() throws Exception {
        String apiKey = TestServer.signIn("limits@example.com");
        AccountUtil.UserSettings.putBoolean("mirroring_enabled", true);
        NotificationMirroringService service = Robolectric.setupService(NotificationMirroringService.class);

        service.onNotificationPosted(post("com.android.systemui", 1, "USB", "Charging"), RANKING);
        service.onNotificationPosted(post("com.example.feed", 1, "Same", "Text"), RANKING);
        service.onNotificationPosted(post("com.example.feed", 1, "Same", "Text"), RANKING);
        for (int i = 0; i < 25; i++) {
            service.onNotificationPosted(post("com.example.spam", i, "Offer", "Number " + i), RANKING);
        }
        awaitEphemerals(apiKey, 21);
        Thread.sleep(500);
        List<JSONObject> sent = TestServer.server.getEphemerals(apiKey);
        assertEquals(21, sent.size());
        assertEquals("com.example.feed", sent.get(0).getJSONObject("push").getString("package_name"));
    }
}
