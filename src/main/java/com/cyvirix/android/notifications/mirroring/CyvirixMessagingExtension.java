/*
 * Sends a typed reply for a mirrored notification, or dismisses one, and picks the route from the
 * form of the notification key. A key that begins with "{" is a JSON identity. A reply fires the
 * stored reply action's PendingIntent with the text filled into every remote input, and a
 * dismissal broadcasts the key's package, tag and id. Any other key is treated as a phone number:
 * the text goes out by SMS, and a dismissal for the "sms" package is then broadcast. Reply actions
 * are read from NotificationMirroringService.replyActions while holding that class's lock.
 */
package com.cyvirix.android.notifications.mirroring;

import android.app.RemoteInput;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import app.analytics.Analytics;
import app.util.AccountUtil;
import app.util.CrashReporter;

import com.cyvirix.android.extension.MessagingExtension;
import com.cyvirix.android.sms.SmsObserverReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CyvirixMessagingExtension extends MessagingExtension {

    @Override
    protected final void reply(String text, String notificationKey) {
        // Runs before either branch, so it is called even when no reply action is found.
        SmsObserverReceiver.sendRefresh();

        if (notificationKey.startsWith("{")) {
            try {
                ReplyAction replyAction;
                // Only the map lookup is held under the class lock; building and sending the
                // intent happen after the lock is released.
                synchronized (NotificationMirroringService.class) {
                    replyAction = NotificationMirroringService.replyActions.get(notificationKey);
                }

                // If no reply action is stored for this key, the reply is dropped without any
                // report.
                if (replyAction != null) {
                    Intent intent = new Intent();
                    Bundle remoteInputResults = new Bundle();
                    // The same text is stored under every result key, so an action with inputs "a"
                    // and "b" receives the text twice, once under each key.
                    if (replyAction.action != null) {
                        RemoteInput[] remoteInputs = replyAction.action.getRemoteInputs();
                        for (RemoteInput remoteInput : remoteInputs) {
                            remoteInputResults.putCharSequence(remoteInput.getResultKey(), text);
                        }

                        // The results bundle is attached to the empty intent as ClipData, which is
                        // where the receiving app reads RemoteInput results.
                        RemoteInput.addResultsToIntent(remoteInputs, intent, remoteInputResults);
                    } else {
                        List<String> remoteInputs = replyAction.remoteInputKeys;
                        for (String remoteInput : remoteInputs) {
                            remoteInputResults.putCharSequence(remoteInput, text);
                        }
                        // The keys-only form has no RemoteInput objects, so the same ClipData
                        // layout is built by hand.
                        addRemoteInputResults(remoteInputs, intent, remoteInputResults);
                    }
                    // A cancelled PendingIntent or a null remote-input array ends in the catch
                    // below, where it is reported and not rethrown.
                    replyAction.pendingIntent.send(getApplicationContext(), 0, intent);
                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        } else {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits the text at the SMS length limit. More than one part needs the
            // multipart send; otherwise the text is sent as a single message.
            ArrayList<String> parts = smsManager.divideMessage(text);
            if (parts.size() > 1) {
                smsManager.sendMultipartTextMessage(notificationKey, null, parts, null, null);
            } else {
                smsManager.sendTextMessage(notificationKey, null, text, null, null);
            }

            Analytics.newEvent("sms_send").send();

            // The SMS dismissal uses the fixed id 0 and a null tag. A JSON failure here is
            // ignored, so a sent SMS is never followed by an error report.
            try {
                JSONObject dismissal = new JSONObject();
                dismissal.put("type", "dismissal");
                dismissal.put("package_name", "sms");
                dismissal.put("notification_id", 0);
                dismissal.put("notification_tag", JSONObject.NULL);
                dismissal.put("source_device_iden", AccountUtil.getDeviceIden());
                dismissal.put("source_user_iden", AccountUtil.getUserIden());
                Intent intent = new Intent("dismiss_mirrored_notification");
                intent.putExtra(Intent.EXTRA_TEXT, dismissal.toString());
                sendBroadcast(intent);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected final void dismiss(String notificationKey) {
        // Keys that do not start with "{" are ignored, so a phone-number key gets no dismissal
        // from this method.
        if (notificationKey.startsWith("{")) {
            try {
                JSONObject key = new JSONObject(notificationKey);
                JSONObject dismissal = new JSONObject();
                dismissal.put("package_name", key.getString("package_name"));
                // get("tag") keeps JSONObject.NULL for tagless keys, matching buildKey. getString
                // on the numeric id yields text, so an id of 5 is sent as "5".
                dismissal.put("notification_tag", key.get("tag"));
                dismissal.put("notification_id", key.getString("id"));
                Intent intent = new Intent("dismiss_mirrored_notification");
                intent.putExtra(Intent.EXTRA_TEXT, dismissal.toString());
                sendBroadcast(intent);
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }
    }

    /**
     * Rebuilds the RemoteInput result layout: a Bundle of CharSequence values is put under
     * "android.remoteinput.resultsData" in an intent, and that intent is set as ClipData labelled
     * "android.remoteinput.results". Values that are not CharSequence are left out.
     */
    private static void addRemoteInputResults(List<String> remoteInputs, Intent intent, Bundle remoteInputResults) {
        Bundle results = new Bundle();
        for (String remoteInput: remoteInputs) {
            Object result = remoteInputResults.get(remoteInput);
            if (result instanceof CharSequence) {
                results.putCharSequence(remoteInput, (CharSequence)result);
            }
        }
        Intent intentWithResults = new Intent();
        intentWithResults.putExtra("android.remoteinput.resultsData", results);
        intent.setClipData(ClipData.newIntent("android.remoteinput.results", intentWithResults));
    }
}
