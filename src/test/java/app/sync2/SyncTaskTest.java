package app.sync2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.cyvirix.android.AccountAuthenticatorHost;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.Wait;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.notifications.NotificationDismissedReceiver;
import com.cyvirix.android.providers.pushes.PushesContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.messaging.PushToken;
import app.model.push.Ephemeral;
import app.model.push.Push;
import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.ContentResolverHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountAuthenticatorHost.class)
public class SyncTaskTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }

    @Test
    public void syncPullsServerObjectsAndCreatesThenUpdatesThisDevice() throws Exception {
        String key = signIn("carol@example.com");
        String desk = TestServer.server.call(key, "POST", "/v2/devices",
                new JSONObject().put("nickname", "Desk").put("type", "windows")).getString("iden");
        String note = TestServer.server.call(key, "POST", "/v2/pushes",
                new JSONObject().put("type", "note").put("title", "Hello").put("body", "From the desk")).getString("iden");
        TestServer.server.call(key, "POST", "/v2/chats", new JSONObject().put("email", "dave@example.com"));
        TestServer.server.call(key, "POST", "/v2/channels", new JSONObject().put("tag", "carols-news"));
        TestServer.server.call(key, "POST", "/v2/subscriptions", new JSONObject().put("channel_tag", "carols-news"));
        String client = TestServer.server.call(key, "POST", "/v2/clients", new JSONObject().put("name", "Helper"))
                .getString("iden");
        TestServer.server.call(key, "POST", "/v2/oauth2/authorize",
                new JSONObject().put("client_id", client).put("response_type", "code"));
        String text = TestServer.server.call(key, "POST", "/v2/create-text", new JSONObject().put("data",
                new JSONObject().put("target_device_iden", desk).put("addresses", new JSONArray().put("+15550100"))
                        .put("message", "Hi").put("guid", "g1").put("status", "queued"))).getString("iden");

        sync(() -> AccountUtil.getDeviceIden() != null);
        assertEquals("Desk", SyncCache.devices.find(desk).nickname);
        assertEquals("Hello", Push.load(Push.pushUri(note)).title);
        assertNotNull(SyncCache.chats.find("dave@example.com"));
        assertNotNull(SyncCache.channels.find("carols-news"));
        assertNotNull(SyncCache.subscriptions.find("carols-news"));
        assertNotNull(SyncCache.grants.find(client));
        try (Cursor stored = ContentResolverHelper.queryRows(Ephemeral.uriFor(text), null, null, null, null)) {
            assertEquals(1, stored.getCount());
        }
        JSONObject self = find(key, "devices", AccountUtil.getDeviceIden());
        assertEquals("android", self.getString("type"));
        assertEquals(PushToken.getToken(), self.getString("push_token"));

        PushToken.update("token-2");
        sync(() -> "token-2".equals(find(key, "devices", AccountUtil.getDeviceIden()).optString("push_token")));
        assertEquals(2, TestServer.server.call(key, "GET", "/v2/devices", null).getJSONArray("devices").length());
    }

    @Test
    public void deletionsAndDismissalsReachTheServer() throws Exception {
        String key = signIn("erin@example.com");
        String gone = TestServer.server.call(key, "POST", "/v2/pushes",
                new JSONObject().put("type", "note").put("title", "Delete me")).getString("iden");
        String seen = TestServer.server.call(key, "POST", "/v2/pushes",
                new JSONObject().put("type", "note").put("title", "Dismiss me")).getString("iden");
        sync(() -> AccountUtil.getDeviceIden() != null);

        Push.load(Push.pushUri(gone)).dismiss();
        NotificationDismissedReceiver.dismissNotifications(seen);
        sync(() -> !find(key, "pushes", gone).optBoolean("active") && find(key, "pushes", seen).optBoolean("dismissed"));
        Wait.until(() -> !stored(gone) && dismissedLocally(seen));
    }

    @Test
    public void failedSyncRetriesWithGrowingBackoff() throws Exception {
        signIn("frank@example.com");
        PushToken.update("");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));

        sync(() -> alarms.peekNextScheduledAlarm() != null);
        Intent retry = new Intent(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent());
        assertEquals(10000L, retry.getLongExtra("last_backoff", 0));

        RuntimeEnvironment.getApplication().sendBroadcast(retry);
        Wait.until(() -> shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()
                .getLongExtra("last_backoff", 0) == 60000L);
        assertNull(AccountUtil.getDeviceIden());
    }

    @Test
    public void unauthorizedAnswerSignsOutAndWipesLocalData() throws Exception {
        String key = signIn("grace@example.com");
        String note = TestServer.server.call(key, "POST", "/v2/pushes",
                new JSONObject().put("type", "note").put("title", "Secret")).getString("iden");
        sync(() -> AccountUtil.getDeviceIden() != null);
        assertTrue(stored(note));

        TestServer.server.call(key, "DELETE", "/v2/users/me", null);
        sync(() -> !AccountUtil.hasAccount() && !stored(note));
        assertTrue(SyncCache.devices.getAll().isEmpty());
    }

    private static String signIn(String email) throws Exception {
        ShadowLooper.idleMainLooper();
        return TestServer.signIn(email);
    }

    /** A sync as the app asks for one (SyncReceiver.scheduleSync: a broadcast a second later), until done. */
    private static void sync(BooleanSupplier done) throws Exception {
        SyncReceiver.scheduleSync();
        // Time passes meanwhile, so a sync that the app asks for itself (from a background task) comes too.
        Wait.until(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return done.getAsBoolean();
        });
    }

    private static JSONObject find(String key, String type, String iden) {
        try {
            JSONArray all = TestServer.server.call(key, "GET", "/v2/" + type, null).getJSONArray(type);
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("iden").equals(iden)) {
                    return all.getJSONObject(i);
                }
            }
            return new JSONObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean dismissedLocally(String pushIden) {
        try {
            return Push.load(Push.pushUri(pushIden)).dismissed;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean stored(String pushIden) {
        try (Cursor cursor = ContentResolverHelper.queryRows(PushesContract.CONTENT_URI, null, "push_iden=?",
                new String[]{pushIden}, null)) {
            return cursor.getCount() > 0;
        }
    }
}
