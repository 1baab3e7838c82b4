/*
 * Receives the platform's notification callbacks and passes each posted or removed notification to
 * NotificationMirrorer. It also acts on two broadcasts, dismiss_notification and send_reply, each
 * carrying a JSON payload in EXTRA_TEXT. The package-visible static collections are shared with
 * other classes in this package and are read here under the class lock. cancelKeys maps a mirror
 * key to the key passed to cancelNotification, and actionIntents and replyActions hold the
 * PendingIntents to fire. dismissedKeys records keys dismissed through this receiver. onCreate
 * fires any armed auto-return, refreshes the mirroring widget and registers the receiver, and
 * onDestroy undoes the registration.
 */
package com.cyvirix.android.notifications.mirroring;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import app.analytics.Analytics;
import app.util.AccountUtil;
import app.util.CrashReporter;
import app.util.Logger;

import com.cyvirix.android.Manifest;
import com.cyvirix.android.widget.MirroringSettingProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

@TargetApi(18)
public class NotificationMirroringService extends NotificationListenerService {
    static final HashSet<String> postedKeys = new HashSet<>();
    static final HashMap<String, String> cancelKeys = new HashMap<>();
    /**
     * For each notification key, the PendingIntent of each action, looked up by the trigger_action
     * name sent with a dismissal.
     */
    static final HashMap<String, HashMap<String, PendingIntent>> actionIntents = new HashMap<>();
    /**
     * Keyed by conversation_iden. Each entry gives the PendingIntent for sending a reply, plus
     * either a platform action or a bare list of remote input keys.
     */
    public static final HashMap<String, ReplyAction> replyActions = new HashMap<>();
    /**
     * Keys of sms notifications; a dismissal for package sms cancels all of them at once.
     */
    static final HashSet<String> smsKeys = new HashSet<>();
    static final HashSet<String> dismissedKeys = new HashSet<>();
    /**
     * guid values of replies already sent, so a repeated send_reply broadcast with the same guid
     * does not reply twice.
     */
    private static HashSet<String> handledGuids = new HashSet<>();
    private CommandReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();

        // Acts only if MirroringAutoReturn was armed in this process.
        MirroringAutoReturn.showAutoReturnNotification();
        MirroringSettingProvider.requestUpdate();
        receiver = new CommandReceiver();

        IntentFilter f = new IntentFilter("dismiss_notification");
        f.addAction("send_reply");
        // API 33 and later take the RECEIVER_NOT_EXPORTED flag; older versions instead require
        // senders to hold DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, f, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MirroringSettingProvider.requestUpdate();
        // Paired with the registration in onCreate, where the receiver field is set.
        unregisterReceiver(receiver);
    }

    /**
     * Delegates to NotificationMirrorer and never lets an error escape the callback. An
     * OutOfMemoryError is dropped without any logging.
     */
    @Override
    public void onNotificationPosted(final StatusBarNotification sbn, RankingMap rankingMap) {
        try {
            NotificationMirrorer.mirrorNotification(sbn, rankingMap);
        } catch (Throwable t) {
            if (t instanceof OutOfMemoryError) {
                return;
            }

            String stack = Log.getStackTraceString(t);
            Logger.logInfo(stack);

            // These failures (I/O, a rejected executor task, missing resources or packages) are
            // logged but not reported to analytics.
            if (t instanceof IOException ||
                    t instanceof RejectedExecutionException ||
                    t instanceof Resources.NotFoundException ||
                    t instanceof PackageManager.NameNotFoundException) {
                return;
            }

            // Any other error is reported as mirroring_error with the package name and stack,
            // throttled over a one-hour window.
            Analytics.newThrottledEvent("mirroring_error", 1 * DateUtils.HOUR_IN_MILLIS)
                    .putString("package_name", sbn.getPackageName())
                    .putString("stack", stack)
                    .send();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        try {
            NotificationMirrorer.dismissNotification(sbn);
        } catch (Throwable t) {
            Logger.logInfo(Log.getStackTraceString(t));
        }
    }

    /**
     * Handles the two actions registered in onCreate. All work runs under the service class lock,
     * so it does not interleave with other code that locks the class to use the shared
     * collections. Any exception, such as a missing JSON field or a cancelled PendingIntent, is
     * passed to CrashReporter.
     */
    public class CommandReceiver extends BroadcastReceiver {
        // Attaches the reply values as remote input results clip data by hand
        private void putReplyResults(List<String> remoteInputKeys, Intent intent, Bundle reply) {
            // Only CharSequence values are copied, so a non-text value under a key is left out of
            // the results.
            Bundle replyBundle = new Bundle();
            for (String key : remoteInputKeys) {
                Object value = reply.get(key);
                if (value instanceof CharSequence) replyBundle.putCharSequence(key, (CharSequence) value);
            }

            Intent replyIntent = new Intent();
            replyIntent.putExtra(RemoteInput.EXTRA_RESULTS_DATA, replyBundle);
            // Builds the same clip layout that RemoteInput.addResultsToIntent produces: a clip
            // labelled RESULTS_CLIP_LABEL whose intent carries the bundle under
            // EXTRA_RESULTS_DATA.
            intent.setClipData(ClipData.newIntent(RemoteInput.RESULTS_CLIP_LABEL, replyIntent));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Nothing is done while mirroring is turned off in the user settings.
                if (!AccountUtil.UserSettings.getBoolean("mirroring_enabled")) {
                    return;
                }

                // A missing EXTRA_TEXT or malformed JSON throws here and ends up in CrashReporter.
                JSONObject data = new JSONObject(intent.getStringExtra(Intent.EXTRA_TEXT));
                synchronized (NotificationMirroringService.class) {
                    if ("dismiss_notification".equals(intent.getAction())) {
                        String sourceDeviceIden = data.optString("source_device_iden");
                        // Dismissals whose source device is this device are ignored.
                        if (sourceDeviceIden.equals(AccountUtil.getDeviceIden())) {
                            return;
                        }

                        String packageName = data.getString("package_name");
                        // A JSON null tag becomes Java null rather than the string "null" before
                        // the key is built.
                        String tag = data.isNull("notification_tag") ? null : data.getString("notification_tag");
                        String key = NotificationMirrorer.buildNotificationKey(packageName, data.getInt("notification_id"), tag);
                        // Recorded before anything else, so the key is marked dismissed even when
                        // an action is fired instead of a cancel.
                        dismissedKeys.add(key);

                        String triggerAction = data.optString("trigger_action");
                        // Example: if trigger_action is archive and actionIntents holds an archive
                        // entry for this key, that PendingIntent is sent and the method returns,
                        // leaving the notification uncancelled. Without such an entry, the
                        // notification is cancelled as usual.
                        if (!TextUtils.isEmpty(triggerAction)) {
                            HashMap<String, PendingIntent> actions = actionIntents.get(key);
                            if (actions != null) {
                                PendingIntent triggerIntent = actions.get(triggerAction);
                                if (triggerIntent != null) {
                                    triggerIntent.send();
                                    return;
                                }
                            }
                        }

                        // For package name sms, every key in smsKeys is marked dismissed and
                        // cancelled, not only the key built above.
                        if (packageName.equals("sms")) {
                            for (String id : smsKeys) {
                                dismissedKeys.add(id);
                                cancelNotification(cancelKeys.get(id));
                            }
                        } else {
                            cancelNotification(cancelKeys.get(key));
                        }
                    } else if ("send_reply".equals(intent.getAction())) {
                        String conversationIden = data.getString("conversation_iden");
                        String message = data.getString("message");
                        String guid = data.optString("guid");

                        // Replies for conversations with no stored ReplyAction are ignored.
                        ReplyAction replyAction = replyActions.get(conversationIden);
                        if (replyAction == null) {
                            return;
                        }

                        // Skip replies that were already handled
                        if (!TextUtils.isEmpty(guid)) {
                            // An empty guid skips this check, so such replies are never
                            // deduplicated.
                            if (handledGuids.contains(guid)) {
                                return;
                            }
                        }
                        handledGuids.add(guid);

                        Intent replyIntent = new Intent();
                        Bundle replyBundle = new Bundle();

                        // With a platform action, every one of its remote inputs gets the same
                        // message, and the platform helper attaches them. For example, inputs with
                        // keys reply and text would both receive the message. Otherwise the stored
                        // keys are filled in and attached by putReplyResults.
                        if (replyAction.action != null) {
                            RemoteInput[] remoteInputs = replyAction.action.getRemoteInputs();
                            for (RemoteInput remoteInput : remoteInputs) {
                                replyBundle.putCharSequence(remoteInput.getResultKey(), message);
                            }
                            RemoteInput.addResultsToIntent(remoteInputs, replyIntent, replyBundle);
                        } else {
                            List<String> remoteInputKeys = replyAction.remoteInputKeys;
                            for (String key : remoteInputKeys) {
                                replyBundle.putCharSequence(key, message);
                            }

                            putReplyResults(remoteInputKeys, replyIntent, replyBundle);
                        }

                        // replyIntent is passed as the fill-in intent that is merged into the
                        // PendingIntent when it is sent.
                        replyAction.pendingIntent.send(getApplicationContext(), 0, replyIntent);
                    }
                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }
    }
}
