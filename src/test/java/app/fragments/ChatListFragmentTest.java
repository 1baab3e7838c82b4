package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.notifications.NotificationDismissedReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.model.push.PushTarget;
import app.sync.SyncCache;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }


    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** The system delivers SyncReceiver's broadcast; here it is handed to the receiver directly. */
    static void sync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SyncReceiver().onReceive(app, new Intent(app, SyncReceiver.class));
        assertTrue(waitFor(SyncReceiver::hasSyncCursor));
        SyncCache.invalidateCaches();
    }

    /** A later sync, as the stream's tickle starts it. */
    static void resync() {
        Application app = RuntimeEnvironment.getApplication();
        new SyncReceiver().onReceive(app, new Intent(app, SyncReceiver.class));
    }


    /** Whether the stand-in holds the object as active. */
    static boolean active(String apiKey, String type, String iden) {
        try {
            JSONArray all = TestServer.server.call(apiKey, "GET", "/v2/" + type, null).getJSONArray(type);
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("iden").equals(iden)) return all.getJSONObject(i).optBoolean("active");
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static ChatListFragment show(ChatListFragment.ChatListMode mode) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatListFragment fragment = ChatListFragment.newInstance(mode);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /** Long-presses the row of the target with this name and confirms the prompt. */
    private static void removeByName(ChatListFragment fragment, String name) {
        RecyclerView list = fragment.recyclerView;
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((PushTarget) row.getTag()).getName())) {
                assertTrue(row.performLongClick());
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Read once the background work has settled, from a copy, as the app's threads still send broadcasts. */
    private static List<String> dismissed() throws InterruptedException {
        TestServer.settle();
        List<String> keys = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
            if (intent.getComponent() != null && NotificationDismissedReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                keys.add(intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
        return keys;
    }

    @Test
    public void hideChatDeletesItOnTheStandInAndDismissesItsNotifications() throws Exception {
        String apiKey = TestServer.signIn("me@example.com");
        String first = TestServer.server.call(apiKey, "POST", "/v2/chats", new JSONObject().put("email", "ann@example.com")).getString("iden");
        String second = TestServer.server.call(apiKey, "POST", "/v2/chats", new JSONObject().put("email", "bob@example.com")).getString("iden");
        sync();

        ChatListFragment fragment = show(ChatListFragment.ChatListMode.CONVERSATIONS);
        assertEquals(2, fragment.recyclerView.getAdapter().getItemCount());
        removeByName(fragment, "ann@example.com");

        assertTrue(waitFor(() -> !active(apiKey, "chats", first)));
        assertTrue(active(apiKey, "chats", second));
        assertEquals(List.of("ann@example.com"), dismissed());
        fragment.requireActivity().finish();
    }

    @Test
    public void followingListRevokesGrantUnfollowsAndDeletesOwnChannel() throws Exception {
        String apiKey = TestServer.signIn("you@example.com");
        String otherKey = TestServer.server.createAccount("news@example.com");
        TestServer.server.call(otherKey, "POST", "/v2/channels", new JSONObject().put("tag", "daily").put("name", "Daily"));
        TestServer.server.call(otherKey, "POST", "/v2/channels", new JSONObject().put("tag", "weekly").put("name", "Weekly"));
        String daily = TestServer.server.call(apiKey, "POST", "/v2/subscriptions", new JSONObject().put("channel_tag", "daily")).getString("iden");
        String weekly = TestServer.server.call(apiKey, "POST", "/v2/subscriptions", new JSONObject().put("channel_tag", "weekly")).getString("iden");
        String mine = TestServer.server.call(apiKey, "POST", "/v2/channels", new JSONObject().put("tag", "mine").put("name", "Mine")).getString("iden");
        String clientId = TestServer.server.call(otherKey, "POST", "/v2/clients", new JSONObject().put("name", "Tool")).getString("client_id");
        TestServer.server.call(apiKey, "POST", "/v2/oauth2/authorize", new JSONObject().put("client_id", clientId).put("response_type", "code"));
        String grant = TestServer.server.call(apiKey, "GET", "/v2/grants", null).getJSONArray("grants").getJSONObject(0).getString("iden");
        sync();

        ChatListFragment fragment = show(ChatListFragment.ChatListMode.FOLLOWING);
        assertEquals(4, fragment.recyclerView.getAdapter().getItemCount());
        removeByName(fragment, "Daily");
        removeByName(fragment, "Tool");
        removeByName(fragment, "Mine");

        assertTrue(waitFor(() -> !active(apiKey, "subscriptions", daily) && !active(apiKey, "grants", grant) && !active(apiKey, "channels", mine)));
        assertTrue(active(apiKey, "subscriptions", weekly));
        assertEquals(3, dismissed().size());
        fragment.requireActivity().finish();
    }
}
