package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsFragmentTest {

    private static JSONArray activeSubscriptions(String apiKey) {
        try {
            JSONArray all = TestServer.server.call(apiKey, "GET", "/v2/subscriptions", null).getJSONArray("subscriptions");
            JSONArray active = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optBoolean("active")) active.put(all.getJSONObject(i));
            }
            return active;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void cardShowsChannelInfoThenFollowsAndUnfollows() throws Exception {
        String apiKey = TestServer.signIn("reader@example.com");
        String ownerKey = TestServer.server.createAccount("owner@example.com");
        TestServer.server.call(ownerKey, "POST", "/v2/channels", new JSONObject().put("tag", "android").put("name", "Android news")
                .put("description", "Daily Android").put("image_url", TestServer.server.getBaseUrl() + "/files/none/a.png"));
        TestServer.server.call(ownerKey, "POST", "/v2/channels", new JSONObject().put("tag", "xkcd").put("name", "xkcd")
                .put("description", "Comics").put("image_url", TestServer.server.getBaseUrl() + "/files/none/x.png"));
        ChatListFragmentTest.sync();

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChannelsFragment fragment = new ChannelsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View big = fragment.getView().findViewById(R.id.big);
        TextView name = big.findViewById(R.id.name);
        TextView button = big.findViewById(R.id.button);
        assertTrue(ChatListFragmentTest.waitFor(() -> "Android news".equals(name.getText().toString())));
        assertEquals("Daily Android", ((TextView) big.findViewById(R.id.description)).getText().toString());
        assertEquals(activity.getString(R.string.label_follow), button.getText().toString());

        button.performClick();
        assertTrue(ChatListFragmentTest.waitFor(() -> activeSubscriptions(apiKey).length() == 1));
        assertEquals("android", activeSubscriptions(apiKey).getJSONObject(0).getJSONObject("channel").getString("tag"));

        // The stand-in tickles the stream; the sync that follows turns the card to "following".
        ChatListFragmentTest.resync();
        assertTrue(ChatListFragmentTest.waitFor(() -> activity.getString(R.string.label_following).equals(button.getText().toString())
                && button.getVisibility() == View.VISIBLE));
        button.performClick();
        assertTrue(ChatListFragmentTest.waitFor(() -> activeSubscriptions(apiKey).length() == 0));
        activity.finish();
    }
}
