package com.cyvirix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;

import com.cyvirix.android.providers.pushes.PushesProvider;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.model.push.Push;

@RunWith(RobolectricTestRunner.class)
public class CyviRixDashClockExtensionTest {
    @After
    public void tearDown() {
        ShadowBinder.reset();
    }

    /** The DashClock app binds the extension, initializes it as its host and asks for an update. */
    @Test
    public void dashClockHostGetsThePendingCountAndNewestPush() throws Exception {
        String apiKey = TestServer.signIn("dashclock@example.com");
        String friendKey = TestServer.server.createAccount("dash-friend@example.com");
        TestServer.server.call(friendKey, "POST", "/v2/pushes", new JSONObject().put("type", "note").put("title", "Lunch")
                .put("body", "At noon?").put("email", "dashclock@example.com"));
        // As after the first sync: pushes stored from now on may notify.
        app.util.AccountUtil.UserSettings.putString("cursor", "1");
        JSONArray pushes = TestServer.server.call(apiKey, "GET", "/v2/pushes", null).getJSONArray("pushes");
        PushesProvider.insertPush(new Push(pushes.getJSONObject(0)), pushes.getJSONObject(0));

        // The caller is the DashClock app, signed with DashClock's key (the extension checks it).
        Field field = DashClockExtension.class.getDeclaredField("DASHCLOCK_SIGNATURE");
        field.setAccessible(true);
        PackageInfo dashClock = new PackageInfo();
        dashClock.packageName = "net.nurik.roman.dashclock";
        dashClock.signatures = new Signature[]{(Signature) field.get(null)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(dashClock);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(10999, "net.nurik.roman.dashclock");
        ShadowBinder.setCallingUid(10999);

        LinkedBlockingQueue<ExtensionData> published = new LinkedBlockingQueue<>();
        List<String> watched = new CopyOnWriteArrayList<>();
        IExtensionHost host = new IExtensionHost.Stub() {
            @Override public void publishUpdate(ExtensionData data) {
                if (data != null) published.add(data);
            }
            @Override public void addWatchContentUris(String[] uris) {
                watched.addAll(Arrays.asList(uris));
            }
            @Override public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) { }
            @Override public void removeAllWatchContentUris() { }
        };
        CyviRixDashClockExtension service = Robolectric.buildService(CyviRixDashClockExtension.class).create().get();
        IBinder binder = service.onBind(new Intent(DashClockExtension.ACTION_EXTENSION));
        IExtension extension = IExtension.Stub.asInterface(binder);
        extension.onInitialize(host, false);
        extension.onUpdate(DashClockExtension.UPDATE_REASON_INITIAL);

        ExtensionData data = null;
        for (long end = System.currentTimeMillis() + 10000; data == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            data = published.poll(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(data.visible());
        assertEquals("1 push", data.status());
        assertEquals("From dash-friend@example.com\nAt noon?", data.expandedBody());
        assertEquals("dashclock@example.com", data.clickIntent().getStringExtra("authAccount"));
        assertTrue(watched.contains("content://com.cyvirix.android.provider.Pushes/pushes"));
    }
}
