package com.cyvirix.android.notifications.mirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import com.cyvirix.android.TestServer;
import com.cyvirix.substruct.services.LogService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
public class ExtensionMirrorMessageReceiverTest {
    @Test
    public void extensionMessageIsMirroredToTheOtherDevices() throws Exception {
        String apiKey = TestServer.signIn("extension-mirror@example.com");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        handOverMessage(image.toByteArray());
        Robolectric.buildService(ExtensionMessageMirroringService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 10000;
        while (TestServer.server.getEphemerals(apiKey).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        JSONObject mirror = TestServer.server.getEphemerals(apiKey).get(0).getJSONObject("push");
        assertEquals("mirror", mirror.getString("type"));
        assertEquals("com.example.texts", mirror.getString("package_name"));
        assertEquals("Dana", mirror.getString("title"));
        assertEquals("On my way", mirror.getString("body"));
        assertEquals("thread-7", mirror.getString("conversation_iden"));
    }

    @Test
    public void anErrorInTheMirroringServiceEndsInTheLog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestServer.signIn("extension-error@example.com");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No image: the service fails on it, in a release build, which reports what it throws
        handOverMessage(null);
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Robolectric.buildIntentService(ExtensionMessageMirroringService.class, host.getNextStartedService()).create().handleIntent();

        // Errors hands the stack trace to LogService, which the manifest must declare to be started
        Intent log = host.getNextStartedService();
        assertNotNull(app.getPackageManager().resolveService(log, 0));
        Robolectric.buildIntentService(LogService.class, log).create().handleIntent();
        String written = new String(Files.readAllBytes(Paths.get(LogService.getLogUri().getPath())));
        assertTrue(written, written.contains("NullPointerException") && written.contains("ExtensionMessageMirroringService.handleIntent"));
    }

    /** An installed extension app hands a message over; the host runs the receiver in ":mirroring". */
    private static void handOverMessage(byte[] image) {
        Context app = RuntimeEnvironment.getApplication();
        AccountUtil.UserSettings.putBoolean("mirroring_enabled", true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMirroringService.class).flattenToString());

        // An installed extension app: a MessagingExtension service of protocol 1
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.texts";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo extension = new ResolveInfo();
        extension.serviceInfo = new ServiceInfo();
        extension.serviceInfo.packageName = info.packageName;
        extension.serviceInfo.name = "com.example.texts.Extension";
        extension.serviceInfo.metaData = new Bundle();
        extension.serviceInfo.metaData.putInt("protocolVersion", 1);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.cyvirix.android.extension.MessagingExtension"), extension);

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName() + ":mirroring";
        process.pid = Process.myPid();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, ExtensionMirrorMessageReceiver.class))
                .putExtra("package_name", info.packageName).putExtra("converstation_iden", "thread-7")
                .putExtra("sender", "Dana").putExtra("message", "On my way").putExtra("image", image)
                .putExtra("notification_id", 7));
        ShadowLooper.idleMainLooper();
    }
}
