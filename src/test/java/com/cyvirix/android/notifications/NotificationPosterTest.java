package com.cyvirix.android.notifications;

import static com.cyvirix.android.gcm.GcmServiceTest.notifications;
import static com.cyvirix.android.TestServer.settle;
import static com.cyvirix.android.gcm.GcmServiceTest.signInAndSync;
import static com.cyvirix.android.gcm.GcmServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.RemoteInput;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.ApproveDownloadService;
import com.cyvirix.android.etc.CopyService;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.android.ui.StreamTesting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.push.Push;
import app.sync.SyncCache;

@RunWith(RobolectricTestRunner.class)
public class NotificationPosterTest {
    private static JSONObject serverPush(String apiKey, String body) throws Exception {
        JSONArray pushes = TestServer.server.call(apiKey, "GET", "/v2/pushes", null).getJSONArray("pushes");
        for (int i = 0; i < pushes.length(); i++) {
            if (body.equals(pushes.getJSONObject(i).optString("body"))) return pushes.getJSONObject(i);
        }
        return null;
    }

    private static boolean dismissedOnServer(String apiKey, String body) {
        try {
            JSONObject push = serverPush(apiKey, body);
            return push != null && push.optBoolean("dismissed");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        settle();
    }

    @Test
    public void incomingPushOffersReplyWhichSendsAPushBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String apiKey = signInAndSync("reply-me@example.com");
        String friendKey = TestServer.server.createAccount("reply-friend@example.com");
        TestServer.server.call(apiKey, "POST", "/v2/chats", new JSONObject().put("email", "reply-friend@example.com"));
        SyncReceiver.scheduleSync();
        assertTrue(waitFor(() -> SyncCache.chats.getByKey("reply-friend@example.com") != null));
        settle();
        TestServer.server.call(friendKey, "POST", "/v2/pushes", new JSONObject().put("type", "note")
                .put("email", "reply-me@example.com").put("body", "Lunch?"));
        SyncReceiver.scheduleSync();

        assertTrue(waitFor(() -> !notifications().isEmpty()));
        settle();
        Notification n = notifications().get(0);
        assertEquals("friends", n.getChannelId());
        assertEquals(1, n.actions.length);
        Notification.Action reply = n.actions[0];

        // A tap opens the friend's stream, and back shows the friends page it lies on.
        LaunchActivity launched = Robolectric.buildActivity(LaunchActivity.class,
                (Intent) shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT)).setup().get();
        assertTrue(waitFor(() -> StreamTesting.streamFragment(launched) != null
                && StreamTesting.findText(StreamTesting.streamFragment(launched).getView(), "Lunch?") != null));
        launched.onBackPressed();
        assertTrue(waitFor(() -> launched.findViewById(R.id.pager) != null));
        assertEquals(0, ((ViewPager) launched.findViewById(R.id.pager)).getCurrentItem());

        // The user types an answer into the notification.
        Intent answer = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence("direct_reply", "Yes, at noon");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, results);
        reply.actionIntent.send(app, 0, answer);

        assertTrue(waitFor(() -> {
            try {
                JSONObject push = serverPush(friendKey, "Yes, at noon");
                return push != null && "incoming".equals(push.optString("direction"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    @Test
    public void tapOpensTheLinkAndDismissesThePush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String apiKey = signInAndSync("tap@example.com");
        TestServer.server.call(TestServer.server.createAccount("tap@example.com"), "POST", "/v2/pushes",
                new JSONObject().put("type", "link").put("body", "Read this").put("url", "https://example.com/a"));
        SyncReceiver.scheduleSync();
        assertTrue(waitFor(() -> !notifications().isEmpty()));
        Notification n = notifications().get(0);

        // The system starts the tap trampoline with the notification's content intent.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationTappedActivity.class, tapped).create();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/a", opened.getDataString());
        assertTrue(waitFor(() -> dismissedOnServer(apiKey, "Read this")));
        assertTrue(waitFor(() -> notifications().isEmpty()));
    }

    @Test
    public void channelPushesAreGroupedAndDismissedTogether() throws Exception {
        String ownerKey = TestServer.server.createAccount("channel-owner@example.com");
        TestServer.server.call(ownerKey, "POST", "/v2/channels", new JSONObject().put("tag", "newsdesk").put("name", "News desk"));
        String apiKey = signInAndSync("reader@example.com");
        TestServer.server.call(apiKey, "POST", "/v2/subscriptions", new JSONObject().put("channel_tag", "newsdesk"));
        SyncReceiver.scheduleSync();
        assertTrue(waitFor(() -> !SyncCache.subscriptions.copyAll().isEmpty()));
        settle();
        TestServer.server.call(ownerKey, "POST", "/v2/pushes", new JSONObject().put("type", "note").put("channel_tag", "newsdesk").put("body", "First"));
        TestServer.server.call(ownerKey, "POST", "/v2/pushes", new JSONObject().put("type", "note").put("channel_tag", "newsdesk").put("body", "Second"));
        SyncReceiver.scheduleSync();

        assertTrue(waitFor(() -> notifications().size() == 3));
        settle();
        Notification summary = null;
        for (Notification n : notifications()) {
            assertEquals("channels2", n.getChannelId());
            assertEquals(notifications().get(0).getGroup(), n.getGroup());
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) summary = n;
            // A channel's note offers Copy first.
            else assertEquals(RuntimeEnvironment.getApplication().getString(android.R.string.copy), n.actions[0].title.toString());
        }
        assertEquals("2 new pushes", summary.extras.getString(Notification.EXTRA_TITLE));

        // Swiping the summary away dismisses every push of the group.
        summary.deleteIntent.send();
        assertTrue(waitFor(() -> dismissedOnServer(apiKey, "First") && dismissedOnServer(apiKey, "Second")));
    }

    @Test
    public void filePushFromAnotherDeviceDownloadsOnceApproved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String apiKey = signInAndSync("files@example.com");
        TestServer.server.call(TestServer.server.createAccount("files@example.com"), "POST", "/v2/pushes", new JSONObject()
                .put("type", "file").put("body", "The report").put("file_name", "report.pdf")
                .put("file_type", "application/pdf").put("file_url", TestServer.server.getBaseUrl() + "/files/f1/report.pdf"));
        SyncReceiver.scheduleSync();
        assertTrue(waitFor(() -> !notifications().isEmpty()));
        Notification n = notifications().get(0);
        // Not approved yet: the tap opens the stream, and a file gets share but no copy.
        Intent launch = shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(null, n.actions);
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        String iden = serverPush(apiKey, "The report").getString("iden");
        Intent approve = new Intent(app, ApproveDownloadService.class).setData(Push.pushUri(iden));
        Robolectric.buildService(ApproveDownloadService.class, approve).create().startCommand(0, 1);

        assertTrue(waitFor(() -> app.getString(R.string.desc_file_downloading).equals(
                String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)))));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("report.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void copyActionPutsThePushTextOnTheClipboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String apiKey = signInAndSync("copy@example.com");
        TestServer.server.call(TestServer.server.createAccount("copy@example.com"), "POST", "/v2/pushes",
                new JSONObject().put("type", "note").put("title", "Code").put("body", "4711"));
        SyncReceiver.scheduleSync();
        assertTrue(waitFor(() -> !notifications().isEmpty()));
        Notification.Action copy = notifications().get(0).actions[0];
        assertEquals(app.getString(android.R.string.copy), copy.title.toString());

        // The system starts the service the action names with the action's intent.
        copy.actionIntent.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CopyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CopyService.class, started).create().startCommand(0, 1);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(waitFor(() -> clipboard.hasPrimaryClip()));
        assertEquals("Code: 4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
