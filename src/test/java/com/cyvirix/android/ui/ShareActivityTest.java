package com.cyvirix.android.ui;

import static com.cyvirix.android.ui.StreamTesting.findPush;
import static com.cyvirix.android.ui.StreamTesting.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.SyncReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import app.model.push.DefaultUser;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @After
    public void tearDown() throws InterruptedException {
        TestServer.settle();
    }

    @Test
    public void sharedTextToAllDevicesIsPosted() throws Exception {
        String apiKey = TestServer.signIn("share@example.com");
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "shared note")
                .putExtra("stream_key", DefaultUser.INSTANCE.getKey());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        waitFor(() -> findPush(apiKey, "body", "shared note") != null);
        JSONObject push = findPush(apiKey, "body", "shared note");
        assertEquals("note", push.getString("type"));
        assertEquals("self", push.getString("direction"));
        waitFor(activity::isFinishing);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the icons as a device does
    public void sharedLinkToADeviceAndSharedFileThroughItsDirectShareShortcut() throws Exception {
        String me = TestServer.signIn("sharer@example.com");
        String desk = TestServer.server.call(me, "POST", "/v2/devices",
                new JSONObject().put("nickname", "Desk").put("type", "windows")).getString("iden");
        StreamTesting.sync();
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // Rebuilt after each sync: the set settles on all devices plus Desk
        waitFor(() -> {
            if (shortcuts.getDynamicShortcuts().size() != 2) {
                SyncReceiver.scheduleSync();
            }
            return shortcuts.getDynamicShortcuts().size() == 2;
        });
        ShortcutInfo deskShortcut = shortcuts.getDynamicShortcuts().get(0).getId().equals(desk)
                ? shortcuts.getDynamicShortcuts().get(0) : shortcuts.getDynamicShortcuts().get(1);
        assertEquals("Desk", deskShortcut.getShortLabel().toString());
        assertEquals(desk, deskShortcut.getIntent().getStringExtra("stream_key"));

        Intent link = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Worth a read https://example.com/article");
        ActivityController<ShareActivity> pickerController = Robolectric.buildActivity(ShareActivity.class, link).setup();
        ShareActivity picker = pickerController.get();
        // Desk shows its device icon
        waitFor(() -> StreamTesting.findText(picker, "Desk") != null && ((ImageView) ((View) StreamTesting.findText(picker, "Desk")
                .getParent()).findViewById(R.id.thumbnail)).getDrawable() != null);
        waitFor(() -> StreamTesting.clickText(picker, "Desk"));
        waitFor(() -> findPush(me, "url", "https://example.com/article") != null);
        JSONObject push = findPush(me, "url", "https://example.com/article");
        assertEquals("link", push.getString("type"));
        assertEquals("Worth a read", push.getString("title"));
        assertEquals(desk, push.getString("target_device_iden"));
        waitFor(picker::isFinishing);
        pickerController.pause().stop().destroy();

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Intent direct = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                .putExtra("android.intent.extra.shortcut.ID", desk);
        ShareActivity shared = Robolectric.buildActivity(ShareActivity.class, direct).setup().get();
        waitFor(() -> findPush(me, "file_name", "photo.jpg") != null);
        assertEquals(desk, findPush(me, "file_name", "photo.jpg").getString("target_device_iden"));
        waitFor(shared::isFinishing);
    }
}
