package com.cyvirix.android.ui;

import static com.cyvirix.android.ui.StreamTesting.clickText;
import static com.cyvirix.android.ui.StreamTesting.findPush;
import static com.cyvirix.android.ui.StreamTesting.findText;
import static com.cyvirix.android.ui.StreamTesting.sync;
import static com.cyvirix.android.ui.StreamTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.ApproveDownloadService;
import com.cyvirix.android.etc.DownloadStatusReceiver;

import app.sync.SyncCache;
import app.sync2.FileCopyTask;
import app.util.AccountUtil;
import app.util.Prefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessageListAdapterTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @After
    public void tearDown() throws InterruptedException {
        TestServer.settle();
    }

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

        row(list, "A page").findViewById(R.id.bubble).performLongClick();
        MessageListAdapter adapter = (MessageListAdapter) ((androidx.recyclerview.widget.RecyclerView)
                list.findViewById(R.id.list)).getAdapter();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        invoke(adapter, R.id.menu_copy);
        waitFor(() -> clipboard.getPrimaryClip() != null
                && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("https://example.com/a"));

        // The copy ended the action mode and rebound the rows, so the row is looked up again.
        row(list, "A page").findViewById(R.id.bubble).performLongClick();
        invoke(adapter, R.id.menu_delete);
        waitFor(() -> findPush(me, "url", "https://example.com/a") == null);
    }

    @Test
    public void imageRowOpensViewerAndFileRowDownloads() throws Exception {
        String me = TestServer.signIn("viewer@example.com");
        String friend = TestServer.server.createAccount("sharer@example.com");
        TestServer.server.call(me, "POST", "/v2/chats", new JSONObject().put("email", "sharer@example.com"));
        String files = System.getProperty("cyvirix.api") + "/files/x/";
        TestServer.server.call(friend, "POST", "/v2/pushes", new JSONObject().put("type", "file")
                .put("email", "viewer@example.com").put("title", "A photo").put("file_name", "pic.png")
                .put("file_type", "image/png").put("file_url", files + "pic.png"));
        TestServer.server.call(friend, "POST", "/v2/pushes", new JSONObject().put("type", "file")
                .put("email", "viewer@example.com").put("file_name", "doc.txt")
                .put("file_type", "text/plain").put("file_url", files + "doc.txt"));
        sync();
        SyncCache.invalidateCaches();

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
        waitFor(() -> clickText(activity, "sharer"));
        waitFor(() -> StreamTesting.streamFragment(activity) != null
                && findText(StreamTesting.streamFragment(activity).getView(), "doc.txt") != null);
        View list = StreamTesting.streamFragment(activity).getView();

        clickText(list, "A photo");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra(Intent.EXTRA_TEXT).contains("pic.png"));

        // As on a device, the public Download folder lies inside external storage (which FileProvider shares).
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        // The row's download icon asks first; approving starts the service, which queues the download.
        row(list, "doc.txt").findViewById(R.id.share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent approve = shadowOf(activity).getNextStartedService();
        while (!ApproveDownloadService.class.getName().equals(approve.getComponent().getClassName())) {
            approve = shadowOf(activity).getNextStartedService();
        }
        Robolectric.buildService(ApproveDownloadService.class, approve).create().startCommand(0, 1);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        String queued = "queued_" + findPush(me, "file_name", "doc.txt").getString("iden");
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1
                && shadowOf(downloads).getRequest(Prefs.getLong(queued)) != null);
        long id = Prefs.getLong(queued);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(files + "doc.txt", shadowOf(request).getUri().toString());
        File saved = new File(shadowOf(request).getDestination().getPath());
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "doc body".getBytes(StandardCharsets.UTF_8));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        new DownloadStatusReceiver().onReceive(activity, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        String cached = "push_" + findPush(me, "file_name", "doc.txt").getString("iden");
        waitFor(() -> Prefs.getString(cached) != null);

        // Deleting the push removes its downloaded file and the setting that points to it.
        View bubble = row(list, "doc.txt").findViewById(R.id.bubble);
        bubble.performLongClick();
        invoke((MessageListAdapter) ((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.list)).getAdapter(),
                R.id.menu_delete);
        waitFor(() -> !saved.exists() && Prefs.getString(cached) == null);
    }

    @Test
    public void failedSendShowsRetryAndRetries() throws Exception {
        String me = TestServer.signIn("retry@example.com");
        String friend = TestServer.server.createAccount("later@example.com");
        TestServer.server.call(me, "POST", "/v2/chats", new JSONObject().put("email", "later@example.com"));
        sync();
        SyncCache.invalidateCaches();
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.bin");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(AccountUtil.getMaxUploadSize() + 1);
        }

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().get();
        waitFor(() -> clickText(activity, "later"));
        waitFor(() -> StreamTesting.streamFragment(activity) != null);
        View list = StreamTesting.streamFragment(activity).getView();
        list.findViewById(R.id.attach).performClick();
        StreamTesting.clickDialogItem(activity.getString(R.string.label_send_file));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        waitFor(() -> findText(list, "big.bin") != null);
        list.findViewById(R.id.send).performClick();

        // Too large for a free account: the failed row offers the upgrade, not a retry.
        waitFor(() -> row(list, "big.bin") != null && row(list, "big.bin").findViewById(R.id.thumbnail)
                .getVisibility() == View.VISIBLE && row(list, "big.bin").findViewById(R.id.bubble).performClick()
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.desc_file_too_large)) != null);
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(findPush(friend, "file_name", "big.bin") == null);

        // Once the file fits, the row offers a retry, and retrying sends it.
        try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(FileCopyTask.getUploadsDir().toPath())) {
            for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) walk::iterator) {
                if (path.getFileName().toString().equals("big.bin")) {
                    try (RandomAccessFile raf = new RandomAccessFile(path.toFile(), "rw")) {
                        raf.setLength(3);
                    }
                }
            }
        }
        row(list, "big.bin").findViewById(R.id.bubble).performClick();
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.label_push_failed)) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> findPush(friend, "file_name", "big.bin") != null);
    }

    /** The message row around the shown text, or null. */
    private static MessageRow row(View list, String text) {
        View view = findText(list, text);
        while (view != null && !(view instanceof MessageRow)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return (MessageRow) view;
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
