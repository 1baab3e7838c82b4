/*
 * Handles replies to and dismissals of mirrored messages, choosing the route by whether the tag
 * starts with "{". Such a tag names a mirrored app notification. Replies fire that notification's
 * stored reply PendingIntent with the text as remote-input results. Dismissals parse the tag as
 * JSON and rebroadcast its package, tag and id under the "dismiss_mirrored_notification" action.
 * Any other tag is treated as a phone number: replies go out through SmsManager with
 * SmsSentReceiver told of the send, and dismissals clear that number's entries from
 * SmsReceiver.RECENT_TEXTS and broadcast one dismissal per stored spec.
 */
package com.cyvirix.android.sms;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.cyvirix.android.extension.MessagingExtension;
import com.cyvirix.android.notifications.mirroring.Mirroring;
import com.cyvirix.android.notifications.mirroring.Mirroring$WearReplyAction;
import com.cyvirix.android.notifications.mirroring.NotificationSpec;
import com.cyvirix.substruct.collections.Lists;
import com.cyvirix.substruct.track.Errors;
import com.cyvirix.substruct.util.AndroidVersion;
import com.cyvirix.substruct.util.DataUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class CyvirixMessagingExtension extends MessagingExtension {

    @Override
    protected final void onReply(String tag, String message) {
        // For replying to text messages
        if (tag.startsWith("{")) {
            try {
                // An unknown tag yields null and the reply is silently dropped; any exception
                // while looking up, filling or sending is passed to Errors.report instead of
                // reaching the caller.
                Mirroring$WearReplyAction action = Mirroring.WEAR_REPLY_ACTIONS.get(tag);
                if (action != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // API 21 and up use the platform's RemoteInput.addResultsToIntent; older
                    // releases go through addRemoteInputResults, which builds the same ClipData
                    // layout by hand from the result keys the action recorded.
                    if (AndroidVersion.isAtLeast(21)) {
                        // Android 5.0+
                        RemoteInput[] remoteInputs = action.getAction().getRemoteInputs();
                        for (RemoteInput remoteInput : remoteInputs) {
                            // The same message is stored under every result key, so an action with
                            // several inputs receives the text in each of them.
                            bundle.putCharSequence(remoteInput.getResultKey(), message);
                        }
                        RemoteInput.addResultsToIntent(remoteInputs, intent, bundle);
                    } else {
                        // Android <5.0
                        List<String> resultKeys = action.getResultKeys();
                        for (String resultKey : resultKeys) {
                            bundle.putCharSequence(resultKey, message);
                        }
                        addRemoteInputResults(resultKeys, intent, bundle);
                    }

                    // The filled intent is merged into the stored PendingIntent as fill-in extras,
                    // with 0 passed as the result code.
                    action.getPendingIntent().send(getApplicationContext(), 0, intent);
                }
            } catch (Exception e) {
                Errors.report(e);
            }
        } else {
            // Device telephony text message reply
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits text too long for one SMS; a single-part result takes the plain
            // sendTextMessage path below.
            ArrayList<String> divided = smsManager.divideMessage(message);
            Intent intent = new Intent(this, SmsSentReceiver.class);
            intent.putExtra(SmsSentReceiver.EXTRA_NUMBER, tag);
            intent.putExtra(SmsSentReceiver.EXTRA_MESSAGE, message);

            // The request code is a hash of number plus text, so different replies get distinct
            // PendingIntents, while a repeat of the same reply to the same number matches the
            // earlier one and FLAG_UPDATE_CURRENT overwrites its extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    DataUtils.hash(tag + message), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (divided.size() > 1) {
                // Only one sent intent is supplied, wrapped in a single-element list, even when
                // the message has several parts.
                smsManager.sendMultipartTextMessage(tag, null, divided, Lists.newArrayList(pendingIntent), null);
            } else {
                smsManager.sendTextMessage(tag, null, message, pendingIntent, null);
            }
        }
    }

    @Override
    protected final void onDismiss(String tag) {
        if (tag.startsWith("{")) {
            try {
                // Get mirrored notification details from tag content / JSON
                JSONObject notificationTagJson = new JSONObject(tag);

                // Pass on the notification details
                JSONObject notification = new JSONObject();
                // JSONObject.get and getString throw when a key is absent, so a tag lacking
                // package_name, tag or id is reported and no broadcast is sent.
                notification.put("package_name", notificationTagJson.getString("package_name"));
                notification.put("notification_tag", notificationTagJson.get("tag"));
                notification.put("notification_id", notificationTagJson.getString("id"));

                // Receivers of this action get the three fields as a JSON string in EXTRA_TEXT;
                // the number path below builds the identical payload from a NotificationSpec.
                Intent intent = new Intent("dismiss_mirrored_notification");
                intent.putExtra(Intent.EXTRA_TEXT, notification.toString());
                sendBroadcast(intent);
            } catch (Exception e) {
                Errors.report(e);
            }
        } else {
            // For dismissing all telephony text message notifications from the number
            Collection<SmsReceiver$RecentText> texts = SmsReceiver.RECENT_TEXTS.remove(tag);
            // remove both reads and clears the number's recent texts, so a second dismiss for the
            // same number finds null and does nothing.
            if (texts != null) {
                for (SmsReceiver$RecentText text : texts) {
                    NotificationSpec spec = text.getSpec();
                    // Texts without a spec have no mirrored notification to dismiss and are
                    // skipped; each broadcast has its own try so one failure does not stop the
                    // rest.
                    if (spec != null) {
                        try {
                            // Pass on the notification details
                            JSONObject notification = new JSONObject();
                            notification.put("package_name", spec.packageName);
                            notification.put("notification_tag", spec.tag);
                            notification.put("notification_id", spec.id);

                            Intent intent = new Intent("dismiss_mirrored_notification");
                            intent.putExtra(Intent.EXTRA_TEXT, notification.toString());
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            Errors.report(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only CharSequence values are copied into the results bundle, keyed as in resultKeys; keys
     * absent from bundle are skipped. The results travel as a ClipData intent using the clip label
     * and extra key that RemoteInput.RESULTS_CLIP_LABEL and RemoteInput.EXTRA_RESULTS_DATA name,
     * and setClipData replaces any clip already on the intent.
     */
    private static void addRemoteInputResults(List<String> resultKeys, Intent intent, Bundle bundle) {
        Bundle results = new Bundle();
        for (String resultKey : resultKeys) {
            Object result = bundle.get(resultKey);
            if (result instanceof CharSequence) {
                results.putCharSequence(resultKey, (CharSequence) result);
            }
        }
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("android.remoteinput.resultsData", results);
        intent.setClipData(ClipData.newIntent("android.remoteinput.results", fillInIntent));
    }
}
