package com.cyvirix.android.extensions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.cyvirix.android.TestServer;
import com.cyvirix.android.notifications.mirroring.CyvirixMessagingExtension;
import com.cyvirix.android.notifications.mirroring.NotificationMirroringService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
public class MessagingExtensionsManagerTest {
    @Test
    public void replyGoesThroughOwnExtensionToTheMirroredReplyAction() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String apiKey = TestServer.signIn("extension@example.com");
        AccountUtil.UserSettings.putBoolean("mirroring_enabled", true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp.w4b";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        PendingIntent replyIntent = PendingIntent.getBroadcast(app, 1,
                new Intent("extension-reply").setPackage(app.getPackageName()), PendingIntent.FLAG_MUTABLE);
        Notification notification = new Notification.Builder(app, "c")
                .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
                .setContentTitle("Carol").setContentText("Lunch?")
                .addAction(new Notification.Action.Builder(null, "Reply", replyIntent)
                        .addRemoteInput(new RemoteInput.Builder("answer").build()).build())
                .build();
        NotificationMirroringService listener = Robolectric.setupService(NotificationMirroringService.class);
        listener.onNotificationPosted(new StatusBarNotification(info.packageName, info.packageName, 4, null, 10002, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()),
                new NotificationListenerService.RankingMap(new NotificationListenerService.Ranking[0]));
        long end = System.currentTimeMillis() + 10000;
        while (TestServer.server.getEphemerals(apiKey).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        String conversation = TestServer.server.getEphemerals(apiKey).get(0).getJSONObject("push").getString("conversation_iden");

        // The app's own extension (manifest: protocolVersion 1) stands in for apps without one; the host binds it
        MessagingExtensionsManager.MessagingExtension own = MessagingExtensionsManager.INSTANCE.getExtensions().get(app.getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(own.component,
                Robolectric.setupService(CyvirixMessagingExtension.class).onBind(null));
        MessagingExtensionsManager.INSTANCE.sendReply(info.packageName, "At noon", conversation);
        ShadowLooper.idleMainLooper();

        Intent sent = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
            if ("extension-reply".equals(intent.getAction())) sent = intent;
        }
        assertEquals("At noon", RemoteInput.getResultsFromIntent(sent).getCharSequence("answer").toString());
    }
}
