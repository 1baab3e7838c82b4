package com.cyvirix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.StreamingService;
import com.cyvirix.android.etc.SyncReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.model.push.Device;
import app.model.push.FileEntry;
import app.sync.SyncCache;
import app.util.AccountUtil;

/** This app instance plays both sides: it browses its own device, whose answers come back over the stand-in's stream. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFilesFragmentTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }


    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private static boolean pushedFile(String apiKey, String name) {
        try {
            org.json.JSONArray pushes = TestServer.server.call(apiKey, "GET", "/v2/pushes", null).getJSONArray("pushes");
            for (int i = 0; i < pushes.length(); i++) {
                if (name.equals(pushes.getJSONObject(i).optString("file_name"))) return true;
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RemoteFileAdapter adapter = (RemoteFileAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getFile(i).name);
        return names;
    }

    private static List<String> ephemeralTypes(String apiKey) {
        List<String> types = new ArrayList<>();
        for (JSONObject e : TestServer.server.getEphemerals(apiKey)) types.add(e.optJSONObject("push").optString("type"));
        return types;
    }

    private static Device signedInDevice(String email) throws Exception {
        TestServer.signIn(email);
        Application app = RuntimeEnvironment.getApplication();
        new SyncReceiver().onReceive(app, new Intent(app, SyncReceiver.class));
        assertTrue(waitFor(() -> SyncReceiver.hasSyncCursor() && AccountUtil.getDeviceIden() != null));
        SyncCache.invalidateCaches();
        Robolectric.setupService(StreamingService.class);
        assertTrue(waitFor(() -> StreamingService.connected));
        assertTrue(waitFor(() -> {
            SyncCache.invalidateCaches();
            return SyncCache.devices.getByKey(AccountUtil.getDeviceIden()) != null;
        }));
        return SyncCache.devices.getByKey(AccountUtil.getDeviceIden());
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static void clickRow(RecyclerView list, String name) {
        layout(list);
        RemoteFileAdapter adapter = (RemoteFileAdapter) list.getAdapter();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (adapter.getFile(list.getChildAdapterPosition(list.getChildAt(i))).name.equals(name)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static RemoteFilesFragment shown(OnboardingHostFragment host) {
        host.getChildFragmentManager().executePendingTransactions();
        return (RemoteFilesFragment) host.getChildFragmentManager().findFragmentById(com.cyvirix.android.R.id.content);
    }

    @Test
    public void folderListingShowsOnTheOtherSideAndAFileRequestIsConfirmed() throws Exception {
        File trip = new File(Environment.getExternalStorageDirectory(), "Trip");
        new File(trip, "Day1").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(trip, "note.txt"))) { out.write("hello".getBytes()); }
        org.robolectric.Shadows.shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        try (FileOutputStream out = new FileOutputStream(new File(trip, "plan.png"))) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Device device = signedInDevice("files@example.com");
        String apiKey = AccountUtil.getAuthToken();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.resources.Features.REMOTE_FILES_PERMISSIONS);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        OnboardingHostFragment host = new OnboardingHostFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(com.cyvirix.android.R.id.content, host).commitNow();
        ShadowLooper.idleMainLooper();
        // First time: the onboarding screen turns remote files on, then the device list pings the devices.
        host.getChildFragmentManager().findFragmentById(com.cyvirix.android.R.id.content).getView()
                .findViewById(com.cyvirix.android.R.id.enable).performClick();
        assertTrue(AccountUtil.UserSettings.getBoolean("remote_files_enabled"));
        host.getChildFragmentManager().executePendingTransactions();
        assertTrue(host.getChildFragmentManager().findFragmentById(com.cyvirix.android.R.id.content) instanceof RemoteDevicesFragment);
        assertTrue(waitFor(() -> RemoteDevicesFragment.activeDevices.contains(device)));
        app.util.Events.post(new DeviceListAdapter.DeviceSelectedEvent(device));
        RemoteFilesFragment rootScreen = shown(host);
        assertTrue(waitFor(() -> names(rootScreen.recyclerView).contains("Trip")));
        // Another of the account's devices lists Trip: the phone's reply reaches this screen too.
        TestServer.server.call(apiKey, "POST", "/v2/ephemerals", new JSONObject().put("type", "push").put("push", new JSONObject()
                .put("type", "remote_directory_request").put("source_user_iden", AccountUtil.getUserIden())
                .put("target_device_iden", device.iden).put("path", trip.getPath())));
        assertTrue(waitFor(() -> ephemeralTypes(apiKey).stream().filter("remote_directory"::equals).count() == 2));
        for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }

        clickRow(rootScreen.recyclerView, "Trip");
        RemoteFilesFragment tripScreen = shown(host);
        assertTrue(waitFor(() -> names(tripScreen.recyclerView).size() == 3));
        assertEquals(List.of("Day1", "note.txt", "plan.png"), names(tripScreen.recyclerView));
        // The image row asks the phone for a thumbnail, which replaces the placeholder.
        String thumbnailKey = device.iden + "_" + new File(trip, "plan.png").getPath();
        assertTrue(waitFor(() -> {
            layout(tripScreen.recyclerView);
            android.graphics.Bitmap thumbnail = RemoteFilesFragment.thumbnailCache.get(thumbnailKey);
            return thumbnail != null && thumbnail != RemoteFilesFragment.placeholderBitmap;
        }));

        clickRow(tripScreen.recyclerView, "note.txt");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ephemeralTypes(apiKey).contains("remote_file_request_confirmed")));
        assertTrue(waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() && activity.getString(com.cyvirix.android.R.string.desc_file_request_confirmed)
                    .equals(org.robolectric.Shadows.shadowOf(latest).getMessage().toString());
        }));
        // The phone sends the file as a push.
        assertTrue(waitFor(() -> pushedFile(apiKey, "note.txt")));

        // "Up" goes back to the listing it came from, not to a new copy of it.
        tripScreen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(com.cyvirix.android.R.id.menu_parent));
        assertEquals(rootScreen, shown(host));
        assertEquals(1, host.getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void requestWithRemoteFilesOffGetsNoAnswer() throws Exception {
        Device device = signedInDevice("off@example.com");
        String apiKey = AccountUtil.getAuthToken();
        AccountUtil.UserSettings.putBoolean("remote_files_enabled", false);

        JSONObject request = new JSONObject().put("type", "remote_directory_request").put("source_user_iden", AccountUtil.getUserIden())
                .put("target_device_iden", device.iden).put("path", "~");
        TestServer.server.call(apiKey, "POST", "/v2/ephemerals", new JSONObject().put("type", "push").put("push", request));
        JSONObject file = new JSONObject(request.toString()).put("type", "remote_file_request").put("path", "/nowhere.txt");
        TestServer.server.call(apiKey, "POST", "/v2/ephemerals", new JSONObject().put("type", "push").put("push", file));
        // The phone drops both without an answer (a ping still gets its pong); with the setting on it answers.
        TestServer.server.call(apiKey, "POST", "/v2/ephemerals", new JSONObject().put("type", "push").put("push", new JSONObject().put("type", "ping")));
        assertTrue(waitFor(() -> ephemeralTypes(apiKey).contains("pong")));
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        assertEquals(List.of("remote_directory_request", "remote_file_request", "ping", "pong"), ephemeralTypes(apiKey));

        AccountUtil.UserSettings.putBoolean("remote_files_enabled", true);
        TestServer.server.call(apiKey, "POST", "/v2/ephemerals", new JSONObject().put("type", "push").put("push", request));
        assertTrue(waitFor(() -> ephemeralTypes(apiKey).contains("remote_directory")));
    }
}
