package com.cyvirix.android.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.gcm.GcmService;
import com.cyvirix.android.ui.LaunchActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.model.push.ThreadMessage;
import app.resources.Features;
import app.util.AccountUtil;

/** J12: texting from the SMS tab through a phone, the phone sending it, and a failure reported back. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTextingTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out: " + what);
    }

    private static JSONObject lastEphemeral(String apiKey, String type) {
        JSONObject found = null;
        for (JSONObject e : TestServer.server.getEphemerals(apiKey)) {
            if (type.equals(e.optJSONObject("push").optString("type"))) found = e;
        }
        return found;
    }

    private static ThreadMessage failedMessage(String guid) {
        synchronized (RemoteTextingService.class) {
            for (ThreadMessage message : RemoteTextingService.failedMessages) {
                if (message.guid.equals(guid)) return message;
            }
            return null;
        }
    }

    /** Hands a push to this app as FCM delivers it. */
    private static void deliver(JSONObject ephemeral) {
        Robolectric.setupService(GcmService.class).onMessageReceived(
                new RemoteMessage(Collections.singletonMap("json", ephemeral.toString())));
    }

    /** Opens the first conversation of the SMS tab, types a text and sends it. */
    private static void sendFromFirstThread(LaunchActivity activity, String text) throws Exception {
        waitFor("conversation list", () -> {
            RecyclerView list = activity.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(0).performClick();
        waitFor("thread", () -> activity.findViewById(R.id.sms_form) != null);
        View form = activity.findViewById(R.id.sms_form);
        ((EditText) form.findViewById(R.id.message)).setText(text);
        form.findViewById(R.id.send).performClick();
        // The system starts the service the form asked for.
        Intent started;
        do {
            started = shadowOf(activity.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(RemoteTextingService.class.getName()));
        Robolectric.buildService(RemoteTextingService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void textFromSmsTabIsSentByThePhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String apiKey = TestServer.signIn("texter@example.com");
        // The phone: another device of the account that has stored its thread list on the stand-in.
        String phoneKey = TestServer.server.createAccount("texter@example.com");
        String phone = TestServer.server.call(phoneKey, "POST", "/v2/devices", new JSONObject()
                .put("nickname", "Phone").put("type", "android").put("has_sms", true)).getString("iden");
        JSONObject recipient = new JSONObject().put("name", "Ann").put("address", "+15550001111")
                .put("number", "+15550001111");
        JSONObject latest = new JSONObject().put("id", "9").put("type", "sms").put("timestamp", 1700000000L)
                .put("direction", "incoming").put("body", "Are you there?");
        TestServer.server.call(phoneKey, "POST", "/v3/set-permanent", new JSONObject().put("key", phone + "_threads")
                .put("data", new JSONObject().put("threads", new JSONArray().put(new JSONObject().put("id", "3")
                        .put("recipients", new JSONArray().put(recipient)).put("latest", latest)))));
        TestServer.server.call(phoneKey, "POST", "/v3/set-permanent", new JSONObject().put("key", phone + "_thread_3")
                .put("data", new JSONObject().put("thread", new JSONArray().put(latest))));
        AccountUtil.UserSettings.putBoolean("onboarded", true);
        SyncReceiver.scheduleSync();
        waitFor("sync", SyncReceiver::hasSyncCursor);

        Intent intent = new Intent("com.cyvirix.android.VIEW_SMS").setClass(app, LaunchActivity.class)
                .putExtra("stream_key", phone);
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent);
        try {
            sendFromFirstThread(controller.setup().get(), "On my way");
            waitFor("text on the stand-in", () -> lastEphemeral(apiKey, "messaging_extension_reply") != null);
        } finally {
            controller.pause().stop().destroy();
        }
        JSONObject reply = lastEphemeral(apiKey, "messaging_extension_reply");
        assertEquals(phone, reply.getJSONObject("push").getString("target_device_iden"));

        // The phone side: this app as the phone receives the push and hands the text to SmsManager.
        shadowOf(app).grantPermissions(Features.SMS_PERMISSIONS);
        AccountUtil.setDeviceIden(phone);
        deliver(reply);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor("SmsManager send", () -> sms.getLastSentTextMessageParams() != null);
        assertEquals("+15550001111", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("On my way", sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void failedSendIsReportedBackToTheTexter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String apiKey = TestServer.signInPhone("failing@example.com");
        String phone = AccountUtil.getDeviceIden();
        shadowOf(app).grantPermissions(Features.SMS_PERMISSIONS);
        synchronized (RemoteTextingService.class) {
            RemoteTextingService.pendingMessages.add(new ThreadMessage(new JSONObject().put("id", "g-1")
                    .put("guid", "g-1").put("device_iden", phone).put("thread_id", "3").put("body", "Hi")
                    .put("timestamp", System.currentTimeMillis() / 1000).put("type", "SMS")
                    .put("direction", "OUTGOING").put("status", "QUEUED")));
        }

        deliver(new JSONObject().put("type", "push").put("push", new JSONObject().put("type", "text_message")
                .put("target_device_iden", phone).put("addresses", new JSONArray().put("+15550002222"))
                .put("message", "Will fail").put("guid", "g-1").put("source_user_iden", AccountUtil.getUserIden())));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor("SmsManager send", () -> sms.getLastSentTextMessageParams() != null
                && "Will fail".equals(sms.getLastSentTextMessageParams().getText()));
        PendingIntent sent = sms.getLastSentTextMessageParams().getSentIntent();
        // A group text (an MMS) follows before the radio reports on the first.
        deliver(new JSONObject().put("type", "push").put("push", new JSONObject().put("type", "text_message")
                .put("target_device_iden", phone).put("addresses", new JSONArray().put("+15550002222").put("+15550003333"))
                .put("message", "Goes out").put("guid", "g-2").put("source_user_iden", AccountUtil.getUserIden())));
        waitFor("SmsManager MMS send", () -> sms.getLastSentMultimediaMessageParams() != null);
        String pdu = new String(java.nio.file.Files.readAllBytes(new java.io.File(app.getCacheDir(), "g-2").toPath()), "ISO-8859-1");
        assertTrue(pdu.contains("height=\"100%\""));
        assertFalse(pdu.contains("%%"));
        // The radio reports the failure through the first text's sent PendingIntent.
        sent.send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);

        waitFor("sms_send_failed on the stand-in", () -> lastEphemeral(apiKey, "sms_send_failed") != null);
        JSONObject failed = lastEphemeral(apiKey, "sms_send_failed");
        assertEquals("g-1", failed.getJSONObject("push").getString("guid"));

        // Back on the texting side, the pending message turns failed.
        deliver(failed);
        waitFor("message marked failed", () -> failedMessage("g-1") != null);
        assertEquals(ThreadMessage.MessageStatus.FAILED, failedMessage("g-1").status);
    }
}
