package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.ui.StartChatActivity;

import app.util.Events;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartChatFragmentTest {

    @Test
    public void typedEmailStartsChatOnStandInAndOpensItsStream() throws Exception {
        String apiKey = TestServer.signIn("start@example.com");
        ChatListFragmentTest.sync();
        Application app = RuntimeEnvironment.getApplication();

        StartChatActivity.launch();
        StartChatActivity activity = Robolectric.buildActivity(StartChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        EditText search = activity.toolbarContainer.findViewById(R.id.search_box);
        RecyclerView list = activity.findViewById(R.id.list);

        search.setText("carol at example");
        assertTrue(ChatListFragmentTest.waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE));
        assertEquals(0, list.getAdapter().getItemCount());

        search.setText("carol@example.com");
        assertTrue(ChatListFragmentTest.waitFor(() -> list.getAdapter().getItemCount() == 1));
        ChatListFragmentTest.layout(list);
        list.getChildAt(0).performClick();

        assertTrue(ChatListFragmentTest.waitFor(() -> chats(apiKey).length() == 1));
        assertEquals("carol@example.com", chats(apiKey).getJSONObject(0).getJSONObject("with").getString("email"));

        // The stand-in tickles the stream after the change; the sync that starts is handed on here.
        new SyncReceiver().onReceive(app, new Intent(app, SyncReceiver.class));
        Intent[] stream = new Intent[1];
        assertTrue(ChatListFragmentTest.waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if ("com.cyvirix.android.VIEW_STREAM".equals(next.getAction())) stream[0] = next;
            }
            return stream[0] != null;
        }));
        assertEquals("carol@example.com", stream[0].getStringExtra("stream_key"));
        // A later sync does not open the stream again.
        Events.post(new SyncReceiver.SyncEvent());
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        activity.finish();
    }

    static JSONArray chats(String apiKey) {
        try {
            return TestServer.server.call(apiKey, "GET", "/v2/chats", null).getJSONArray("chats");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
