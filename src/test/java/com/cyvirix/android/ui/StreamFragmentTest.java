package com.cyvirix.android.ui;

import static com.cyvirix.android.ui.StreamTesting.clickText;
import static com.cyvirix.android.ui.StreamTesting.findPush;
import static com.cyvirix.android.ui.StreamTesting.findText;
import static com.cyvirix.android.ui.StreamTesting.streamFragment;
import static com.cyvirix.android.ui.StreamTesting.sync;
import static com.cyvirix.android.ui.StreamTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
public class StreamFragmentTest {
    @Test
    public void chatStreamShowsItsPushesMarksThemSeenRefreshesAndBlocks() throws Exception {
        String me = TestServer.signIn("reader@example.com");
        String friend = TestServer.server.createAccount("buddy+work@example.com");
        TestServer.server.call(me, "POST", "/v2/chats", new JSONObject().put("email", "buddy+work@example.com"));
        sync();
        TestServer.server.call(friend, "POST", "/v2/pushes",
                new JSONObject().put("type", "note").put("email", "reader@example.com").put("body", "hello reader"));
        sync();

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
        waitFor(() -> clickText(activity, "buddy"));
        waitFor(() -> findText(activity, "hello reader") != null);
        // Seen on screen: the push is dismissed on the stand-in
        waitFor(() -> findPush(me, "body", "hello reader").getBoolean("dismissed"));

        // Pull to refresh pages the chat's pushes until the stand-in has no more, the plus-addressed friend's too
        TestServer.server.call(friend, "POST", "/v2/pushes",
                new JSONObject().put("type", "note").put("email", "reader@example.com").put("body", "plus hello"));
        streamFragment(activity).onRefresh();
        waitFor(() -> findText(activity, "plus hello") != null);
        waitFor(() -> AccountUtil.UserSettings.getString("cursors") != null);
        assertEquals("done", new JSONObject(AccountUtil.UserSettings.getString("cursors"))
                .getString(streamFragment(activity).getCurrentStream().getKey()));

        String chatIden = streamFragment(activity).getCurrentStream().getIden();
        shadowOf(activity).clickMenuItem(R.id.menu_block);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !TestServer.server.call(me, "GET", "/v2/chats", null).toString().contains(chatIden)
                || !TestServer.server.call(me, "GET", "/v2/chats", null).getJSONArray("chats").getJSONObject(0).getBoolean("active"));
        TestServer.server.call(friend, "POST", "/v2/pushes",
                new JSONObject().put("type", "note").put("email", "reader@example.com").put("body", "blocked now"));
        assertNull(findPush(me, "body", "blocked now"));
    }
}
