package com.cyvirix.android.ui;

import static com.cyvirix.android.ui.StreamTesting.clickText;
import static com.cyvirix.android.ui.StreamTesting.findPush;
import static com.cyvirix.android.ui.StreamTesting.findText;
import static com.cyvirix.android.ui.StreamTesting.sync;
import static com.cyvirix.android.ui.StreamTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MessageListAdapterTest {
    @Test
    public void linkRowOpensCopiesAndDeletes() throws Exception {
        String me = TestServer.signIn("actor@example.com");
        String friend = TestServer.server.createAccount("linker@example.com");
        TestServer.server.call(me, "POST", "/v2/chats", new JSONObject().put("email", "linker@example.com"));
        sync();
        TestServer.server.call(friend, "POST", "/v2/pushes", new JSONObject().put("type", "link")
                .put("email", "actor@example.com").put("title", "A page").put("url", "https://example.com/a"));
        sync();

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
        waitFor(() -> clickText(activity, "linker"));
        waitFor(() -> StreamTesting.streamFragment(activity) != null
                && findText(StreamTesting.streamFragment(activity).getView(), "A page") != null);
        View list = StreamTesting.streamFragment(activity).getView();

        clickText(list, "A page");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/a", opened.getDataString());

        View bubble = (View) findText(list, "A page").getParent();
        while (!bubble.isLongClickable()) {
            bubble = (View) bubble.getParent();
        }
        bubble.performLongClick();
        MessageListAdapter adapter = (MessageListAdapter) ((androidx.recyclerview.widget.RecyclerView)
                list.findViewById(R.id.list)).getAdapter();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        invoke(adapter, R.id.menu_copy);
        waitFor(() -> clipboard.getPrimaryClip() != null
                && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("https://example.com/a"));

        bubble.performLongClick();
        invoke(adapter, R.id.menu_delete);
        waitFor(() -> findPush(me, "url", "https://example.com/a") == null);
    }

    /** Taps an entry of the selection mode's menu. */
    private static void invoke(MessageListAdapter adapter, int id) throws Exception {
        java.lang.reflect.Constructor<?> constructor = Class.forName(MessageListAdapter.class.getName() + "$ActionModeCallback")
                .getDeclaredConstructor(MessageListAdapter.class);
        constructor.setAccessible(true);
        ((android.view.ActionMode.Callback) constructor.newInstance(adapter))
                .onActionItemClicked(adapter.actionMode, new RoboMenuItem(id));
    }
}
