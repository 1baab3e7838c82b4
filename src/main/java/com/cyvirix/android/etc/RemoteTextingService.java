/*
 * Sends an SMS through another device and tracks its status on this side. send() records the
 * message as queued in the shared pendingMessages list, posts a change event and passes the reply
 * request to this service through an intent. handleIntent wraps that request, encrypted when
 * enabled, and posts it as an ephemeral push. On an unsuccessful response, the pending entry with
 * the same guid moves to failedMessages through markFailed, which SmsSendFailedReceiver also
 * calls. Both lists are read and written only under the RemoteTextingService class lock.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.Urls;
import com.cyvirix.android.analytics.Analytics;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.data.model.Device;
import com.cyvirix.android.data.model.ItemGroup;
import com.cyvirix.android.data.model.SmsDirection;
import com.cyvirix.android.data.model.SmsMessage;
import com.cyvirix.android.data.model.SmsStatus;
import com.cyvirix.android.data.model.SmsType;
import com.cyvirix.android.util.ApiRequest;
import com.cyvirix.android.util.ApiResponse;
import com.cyvirix.android.util.Encryption;
import com.cyvirix.android.util.Events;
import com.cyvirix.android.util.Prefs;

import d.a.a.g_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteTextingService extends BaseIntentService {
    /**
     * Queued outgoing messages. SmsSendFailedReceiver also reads this list, so every access must
     * hold the RemoteTextingService class lock.
     */
    public static final List<SmsMessage> pendingMessages = new ArrayList<>();
    /**
     * Failed messages. Only markFailed adds to this list, and it does so under the class lock.
     */
    public static final List<SmsMessage> failedMessages = new ArrayList<>();

    public static void send(Device device, ItemGroup thread, String message, String guid) {
        try {
            JSONObject push = new JSONObject();
            // id and guid carry the same value. Later lookups in handleIntent and
            // SmsSendFailedReceiver match pending entries by guid.
            push.put("id", guid);
            push.put("device_iden", device.iden);
            push.put("thread_id", thread.threadId);
            push.put("body", message);
            push.put("guid", guid);
            // Converts milliseconds to whole seconds by integer division, so 123456 ms becomes
            // 123.
            push.put("timestamp", System.currentTimeMillis() / 1000);
            push.put("type", SmsType.SMS.toString());
            push.put("direction", SmsDirection.OUTGOING);
            push.put("status", SmsStatus.QUEUED.toString());
            String conversationIden = thread.recipients.get(0).iden;
            synchronized (RemoteTextingService.class) {
                pendingMessages.add(new SmsMessage(push));
            }

            // The event is posted before the service starts, so listeners can show the queued
            // message right away.
            Events.post(new RemoteTextsChangedEvent());

            JSONObject pushRequestJson = new JSONObject();
            pushRequestJson.put("type", "messaging_extension_reply");
            pushRequestJson.put("source_user_iden", Prefs.getString("user_iden"));
            pushRequestJson.put("target_device_iden", device.iden);
            pushRequestJson.put("package_name", CyvirixApplication.context.getPackageName());
            pushRequestJson.put("thread_id", thread.threadId);
            // Only the first recipient is used. A thread with no recipients throws before the
            // message is queued, and every failure in this block is rethrown unchecked.
            pushRequestJson.put("conversation_iden", conversationIden);
            pushRequestJson.put("message", message);
            pushRequestJson.put("guid", guid);

            Intent intent = new Intent(CyvirixApplication.context, RemoteTextingService.class);
            // The whole reply request travels as a JSON string in EXTRA_TEXT, and handleIntent
            // parses it back.
            intent.putExtra(Intent.EXTRA_TEXT, pushRequestJson.toString());
            CyvirixApplication.context.startService(intent);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        // Tracking runs only when no exception occurred, because any failure above is rethrown
        // first.
        Analytics.track("remote_sms_send");
    }

    @Override
    protected final void handleIntent(Intent intent) throws g_2, IOException, JSONException {
        // Send the remote texting push
        JSONObject text = new JSONObject(intent.getStringExtra(Intent.EXTRA_TEXT));

        JSONObject pushRequestJson = new JSONObject();
        pushRequestJson.put("type", "push");

        // With encryption on, the reply JSON is sent only as ciphertext under an encrypted flag.
        // Without it, the JSON object is sent as it is.
        if (Encryption.isEnabled()) {
            JSONObject encrypted = new JSONObject();
            encrypted.put("encrypted", true);
            encrypted.put("ciphertext", Encryption.encrypt(text.toString()));
            pushRequestJson.put("push", encrypted);
        } else {
            pushRequestJson.put("push", text);
        }

        // Target android devices only
        JSONArray targets = new JSONArray();
        targets.put("android");
        pushRequestJson.put("targets", targets);

        ApiResponse response = ApiRequest.create(Urls.ephemeralsUrl()).post(pushRequestJson);

        // Check if we need to mark the pending message as failed
        if (!response.isSuccessful()) {
            synchronized (RemoteTextingService.class) {
                // Find the pending message
                SmsMessage pendingMessage = null;
                for (SmsMessage message : pendingMessages) {
                    // If no pending entry has this guid, for example because the receiver already
                    // failed it, nothing is marked and no event is posted.
                    if (message.guid.equals(text.getString("guid"))) {
                        pendingMessage = message;
                        break;
                    }
                }

                // Mark failed
                if (pendingMessage != null) {
                    // markFailed takes the same class lock again, which works because Java
                    // monitors are reentrant.
                    markFailed(pendingMessage);
                    Events.post(new RemoteTextsChangedEvent());
                }
            }
        }
    }

    /**
     * Removes the message from pending, sets the status in its JSON to FAILED and adds a new
     * SmsMessage built from that JSON to failedMessages, all under the class lock. A JSONException
     * is rethrown unchecked and skips tracking. Callers post the change event themselves.
     */
    public static void markFailed(SmsMessage message) {
        try {
            synchronized (RemoteTextingService.class) {
                pendingMessages.remove(message);
                message.json.put("status", SmsStatus.FAILED.toString());
                failedMessages.add(new SmsMessage(message.json));
            }
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }

        Analytics.track("remote_sms_send_failed");
    }
}
