package com.cyvirix.android.ui;

import static com.cyvirix.android.ui.StreamTesting.clickText;
import static com.cyvirix.android.ui.StreamTesting.findPush;
import static com.cyvirix.android.ui.StreamTesting.streamFragment;
import static com.cyvirix.android.ui.StreamTesting.sync;
import static com.cyvirix.android.ui.StreamTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class PushFormTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }

    private static void type(ShareActivity activity, String text) {
        EditText message = streamFragment(activity).getView().findViewById(R.id.message);
        message.setText(text);
        streamFragment(activity).getView().findViewById(R.id.send).performClick();
    }

    @Test
    public void noteAndLinkTypedToAChat() throws Exception {
        String me = TestServer.signIn("sender@example.com");
        String friend = TestServer.server.createAccount("pal@example.com");
        TestServer.server.call(me, "POST", "/v2/chats", new JSONObject().put("email", "pal@example.com"));
        sync();

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
        waitFor(() -> clickText(activity, "pal"));
        waitFor(() -> streamFragment(activity) != null);
        type(activity, "hello pal");
        waitFor(() -> findPush(friend, "body", "hello pal") != null);
        assertEquals("sender@example.com", findPush(friend, "body", "hello pal").getString("sender_email"));
        type(activity, "https://example.com/page");
        waitFor(() -> findPush(friend, "url", "https://example.com/page") != null);
        assertEquals("link", findPush(friend, "url", "https://example.com/page").getString("type"));
        // One's own push shows on the right, with room for its text
        waitFor(() -> StreamTesting.findText(activity, "hello pal") != null
                && StreamTesting.findText(activity, "hello pal").getWidth() > 0);
    }

    @Test
    public void filePickedFromTheFormIsUploadedAndPushed() throws Exception {
        String me = TestServer.signIn("files@example.com");
        String friend = TestServer.server.createAccount("mate@example.com");
        TestServer.server.call(me, "POST", "/v2/chats", new JSONObject().put("email", "mate@example.com"));
        sync();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
        waitFor(() -> clickText(activity, "mate"));
        waitFor(() -> streamFragment(activity) != null);
        streamFragment(activity).getView().findViewById(R.id.attach).performClick();
        StreamTesting.clickDialogItem(RuntimeEnvironment.getApplication().getString(R.string.label_send_file));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> StreamTesting.findText(activity, "report.txt") != null);
        streamFragment(activity).getView().findViewById(R.id.send).performClick();

        waitFor(() -> findPush(friend, "file_name", "report.txt") != null);
        JSONObject push = findPush(friend, "file_name", "report.txt");
        assertEquals("file", push.getString("type"));
        String body = new OkHttpClient().newCall(new Request.Builder().url(push.getString("file_url")).build())
                .execute().body().string();
        assertEquals("file body", body);
    }
}
