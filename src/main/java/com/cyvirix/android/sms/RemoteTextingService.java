/*
 * Sends a text through another of the account's devices and tracks it locally until it fails.
 * sendMessage adds a QUEUED ThreadMessage to pendingMessages and posts MessagesChangedEvent so the
 * UI can show it at once. It then builds a forwarding payload and starts this service with it as
 * EXTRA_TEXT. onHandleIntent wraps the payload, encrypted if enabled, in a push to the ephemerals
 * endpoint aimed at "android". If that POST fails, it moves the pending message with the same guid
 * to failedMessages. Both lists are shared with SmsSendFailedReceiver and are always accessed
 * under the RemoteTextingService class lock.
 */
package com.cyvirix.android.sms;

import android.content.Intent;

import base.BaseIntentService;

import com.cyvirix.android.CyvirixApplication;

import app.analytics.Analytics;
import app.model.push.Conversation;
import app.model.push.Device;
import app.model.push.Recipient;
import app.model.push.ThreadMessage;
import app.resources.ApiClient;
import app.util.BaseEvent;
import app.util.EndToEndCrypto;
import app.util.Events;
import app.util.HttpClient;
import app.util.AccountUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteTextingService extends BaseIntentService {
    /**
     * Posted after pendingMessages or failedMessages change, so listeners can re-read them.
     */
    public static class MessagesChangedEvent extends BaseEvent {}

    /**
     * Messages sent but not yet known to have failed; each read and write in these files happens
     * under the RemoteTextingService.class lock.
     */
    public static final List<ThreadMessage> pendingMessages = new ArrayList<>();
    /**
     * Holds new ThreadMessage objects built from a failed message's JSON, with status FAILED.
     */
    public static final List<ThreadMessage> failedMessages = new ArrayList<>();

    /**
     * Removes the message from pendingMessages, sets FAILED on its own json, then appends a fresh
     * ThreadMessage built from that json. The lock is reentrant, so onHandleIntent can call this
     * while already holding it. A JSONException is rethrown unchecked. Callers post
     * MessagesChangedEvent themselves, and the analytics event is tracked outside the lock.
     */
    public static void markSendFailed(ThreadMessage message) {
        try {
            synchronized (RemoteTextingService.class) {
                pendingMessages.remove(message);
                message.json.put("status", ThreadMessage.MessageStatus.FAILED.toString());
                failedMessages.add(new ThreadMessage(message.json));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Analytics.trackEvent("remote_sms_send_failed");
    }

    public static void sendMessage(Device targetDevice, Conversation thread, String body, String clientGuid) {
        try {
            JSONObject optimisticMessage = new JSONObject();
            // clientGuid goes into both "id" and "guid", so later failure reports that carry only
            // the guid can find this entry in pendingMessages. The timestamp is in whole seconds.
            optimisticMessage.put("id", clientGuid);
            optimisticMessage.put("device_iden", targetDevice.iden);
            optimisticMessage.put("thread_id", thread.iden);
            optimisticMessage.put("body", body);
            optimisticMessage.put("guid", clientGuid);
            optimisticMessage.put("timestamp", System.currentTimeMillis() / 1000);
            optimisticMessage.put("type", ThreadMessage.MessageType.SMS.toString());
            optimisticMessage.put("direction", ThreadMessage.MessageDirection.OUTGOING);
            optimisticMessage.put("status", ThreadMessage.MessageStatus.QUEUED.toString());

            synchronized (RemoteTextingService.class) {
                pendingMessages.add(new ThreadMessage(optimisticMessage));
            }
            Events.post(new MessagesChangedEvent());

            JSONObject forwarded = new JSONObject();
            forwarded.put("source_user_iden", AccountUtil.getUserIden());
            forwarded.put("target_device_iden", targetDevice.iden);
            forwarded.put("thread_id", thread.iden);
            forwarded.put("message", body);
            forwarded.put("guid", clientGuid);
            // With exactly one recipient, the payload is a "messaging_extension_reply" carrying
            // this app's package name and that recipient's address as conversation_iden. Two or
            // more recipients, or none, give a "text_message" with an addresses array, which is
            // empty for none.
            if (thread.recipients.size() == 1) {
                forwarded.put("type", "messaging_extension_reply");
                forwarded.put("package_name", CyvirixApplication.instance.getPackageName());
                forwarded.put("conversation_iden", thread.recipients.get(0).address);
            } else {
                JSONArray recipients = new JSONArray();
                for (Recipient recipient : thread.recipients) {
                    recipients.put(recipient.address);
                }
                forwarded.put("type", "text_message");
                forwarded.put("addresses", recipients);
            }
            Intent intent = new Intent(CyvirixApplication.instance, RemoteTextingService.class);
            intent.putExtra(Intent.EXTRA_TEXT, forwarded.toString());
            // The network request is made by onHandleIntent, not here.
            CyvirixApplication.instance.startService(intent);
        } catch (Exception e) {
            // Any exception, including a JSONException, is rethrown unchecked, so
            // "remote_sms_send" is tracked only after the service was started.
            throw new RuntimeException(e);
        }
        Analytics.trackEvent("remote_sms_send");
    }

    @Override
    protected void onHandleIntent(Intent intent) throws JSONException {
        JSONObject forwarded = new JSONObject(intent.getStringExtra(Intent.EXTRA_TEXT));

        JSONObject mode = new JSONObject();
        mode.put("type", "push");
        // When encrypted, the push holds only the flag, the ciphertext of the whole payload and
        // its "type", which stays readable.
        if (EndToEndCrypto.isEncryptionEnabled()) {
            JSONObject encryptedPush = new JSONObject();
            encryptedPush.put("encrypted", true);
            encryptedPush.put("ciphertext", EndToEndCrypto.encrypt(forwarded.toString()));
            encryptedPush.put("type", forwarded.getString("type"));
            mode.put("push", encryptedPush);
        } else {
            mode.put("push", forwarded);
        }
        JSONArray targets = new JSONArray();
        targets.put("android");
        mode.put("targets", targets);
        boolean ok = HttpClient.newAuthorizedRequest(ApiClient.ephemeralsUrl()).post(mode).isSuccessful();

        // Only a failed response is handled; on success the message stays in pendingMessages.
        if (!ok) {
            synchronized (RemoteTextingService.class) {
                ThreadMessage failedMessage = null;
                // Stops at the first guid match. If none matches, for example because
                // SmsSendFailedReceiver already marked it failed, nothing changes and no event is
                // posted.
                for (ThreadMessage message : pendingMessages) {
                    if (message.guid.equals(forwarded.getString("guid"))) {
                        failedMessage = message;
                        break;
                    }
                }
                if (failedMessage != null) {
                    markSendFailed(failedMessage);
                    Events.post(new MessagesChangedEvent());
                }
            }
        }
    }
}
