/*
 * Builds and sends the mirror and dismissal pushes for notifications. mirrorNotification extracts
 * title, text, buttons, a wearable reply action and an icon from a posted Notification, filters
 * out several cases, and hands the result to sendMirrorMessage, which extension messages also call
 * directly. sendMirrorMessage stores button intents and reply actions in Mirroring's maps under
 * the spec key, skips repeats via RecentlyMirrored, optionally encrypts, and posts to the
 * ephemerals endpoint. sendDismissal removes those entries and posts a dismissal the same way. The
 * shared Mirroring collections are only touched while holding the Mirroring class lock.
 */
package com.cyvirix.android.notifications.mirroring;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.sms.SmsReceiver;
import com.cyvirix.substruct.track.Counter;
import com.cyvirix.substruct.track.Counters;
import com.cyvirix.substruct.util.AndroidVersion;
import com.cyvirix.substruct.util.JsonUtils;
import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.util.Strings;

import app.util.AccountUtil;
import app.util.EndToEndCrypto;
import app.util.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Mirror {
    static void mirrorNotification(NotificationSpec spec) throws PackageManager.NameNotFoundException, IOException, IllegalAccessException, JSONException {
        // Notifications from the default SMS app are not mirrored here; the spec is queued in
        // Mirroring.pendingSpecs, and sendDismissal later removes it. One package name is exempt
        // and continues.
        if (Mirroring.isDefaultSmsPackage(spec.packageName) && !spec.packageName.equals("com.google.android.talk")) {
            L.debug("Skipping notification from default SMS app");
            synchronized (Mirroring.class) { Mirroring.pendingSpecs.add(spec); }
            return;
        }

        Collection<RemoteAction> actions;
        // Prefers the expanded layout when the platform supports it (API 16+) and the notification
        // sets one; otherwise the standard content view is parsed.
        if (Build.VERSION.SDK_INT >= 16 && spec.notification.bigContentView != null) {
            actions = RemoteViewsParser.getRemoteActions(spec.packageName, spec.notification.bigContentView);
        } else {
            actions = RemoteViewsParser.getRemoteActions(spec.packageName, spec.notification.contentView);
        }

        ArrayList<NotificationButton> notificationButtons = new ArrayList<>();
        WearReplyAction wearReplyAction = null;

        // Buttons are gathered only on API 18+ with the listener enabled. Each nested RemoteViews
        // is parsed again, keeping the last text from a type 9 or 10 action and the last
        // PendingIntent from a type 0 action. A button is added only when both were found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && NotificationMirrorer.isListenerEnabled()) {
            for (RemoteAction action : actions) {
                if (action.value instanceof RemoteViews) {
                    Collection<RemoteAction> subActions = RemoteViewsParser.getRemoteActions(spec.packageName, (RemoteViews) action.value);
                    String buttonLabel = null;
                    PendingIntent buttonPendingIntent = null;
                    for (RemoteAction subAction : subActions) {
                        if (subAction.type == 9 || subAction.type == 10) {
                            buttonLabel = subAction.value.toString();
                        } else if (subAction.type == 0 && subAction.value instanceof PendingIntent) {
                            buttonPendingIntent = (PendingIntent) subAction.value;
                        }
                    }
                    if (!Strings.isEmpty(buttonLabel) && buttonPendingIntent != null) {
                        notificationButtons.add(new NotificationButton(buttonLabel, buttonPendingIntent));
                    }
                }
            }
        }

        // Wearable extensions are read only on API 19+. A reply action found there is dropped, and
        // counted, when the package is neither a registered messaging app nor the default SMS app,
        // so only those can carry a conversation id.
        if (AndroidVersion.isSdkAtLeast(19) && NotificationMirrorer.isListenerEnabled()) {
            Bundle extras = spec.notification.extras;

            if (extras != null && extras.containsKey("android.wearable.EXTENSIONS")) {
                Bundle wearable = extras.getBundle("android.wearable.EXTENSIONS");

                if (wearable.containsKey("actions")) {
                    wearReplyAction = findWearReplyAction(wearable);

                    if (!MessagingAppRegistry.isMessagingPackage(spec.packageName) && !Mirroring.isDefaultSmsPackage(spec.packageName)) {
                        Counters.report(Counter.create("wear_action_filtered").put("package_name", spec.packageName));

                        wearReplyAction = null;
                    }
                }
            }
        }

        // buildTextMap maps view ids to text; the title view's entry becomes the title and
        // collectText joins the rest.
        SparseArray<String> textActions = RemoteViewsParser.buildTextMap(actions);

        String title = textActions.get(android.R.id.title);
        String text = collectText(spec.packageName, textActions);

        // collectText never returns null, only an empty string, so this fallback runs when both
        // are empty; after it, either value may be null.
        if (Strings.isEmpty(title) && Strings.isEmpty(text)) {
            if (AndroidVersion.isSdkAtLeast(19)) {
                // Try grabbing text using EXTRA keys
                CharSequence extraTitle = spec.notification.extras.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence extraText = spec.notification.extras.getCharSequence(Notification.EXTRA_TEXT);
                title = extraTitle != null ? extraTitle.toString() : null;
                text = extraText != null ? extraText.toString() : null;
            }
        }

        // For this package, a notification without a title is dropped even when it has text.
        if (spec.packageName.equals("com.google.android.gm") && Strings.isEmpty(title)) {
            L.info("Skipping Gmail undo notification");
            return;
        }

        if (Strings.isEmpty(title) && Strings.isEmpty(text)) {
            L.e("Skipping empty notification from " + spec.packageName);
            return;
        }

        // While scanning under the SmsReceiver class lock, entries older than 15000 ms are
        // removed. The notification is dropped if its text contains the body of any younger entry.
        // For example, an SMS from 20 s ago is pruned, while one from 10 s ago is compared.
        if (spec.packageName.equals("com.google.android.talk")) {
            synchronized (SmsReceiver.class) {
                Iterator<SmsReceiver.ReceivedSms> it = SmsReceiver.recentMessages.iterator();
                while (it.hasNext()) {
                    SmsReceiver.ReceivedSms sms = it.next();

                    if (System.currentTimeMillis() - sms.timestampMillis > 15000L) {
                        it.remove();
                    } else if (text.contains(sms.body)) {
                        // Hangouts shows an SMS received in the last 15 seconds
                        L.info("Skipping SMS notification from Hangouts");
                        return;
                    }
                }
            }
        }
        // A conversation id is sent only with a reply action, and it equals spec.key, the same key
        // under which sendMirrorMessage stores that reply action.
        String conversationIden = null;
        if (wearReplyAction != null){
            conversationIden = spec.key;
        }
        sendMirrorMessage(spec, extractIcon(spec, actions), title, text, notificationButtons, wearReplyAction, conversationIden);
    }

    /**
     * Drops the message when the icon is null. The source package's label becomes
     * application_name, and the lookup throws NameNotFoundException if that package is not
     * installed.
     */
    static void sendMirrorMessage(NotificationSpec spec, String icon, String title, String text,
                                  List<NotificationButton> notificationButtons, WearReplyAction wearReplyAction,
                                  String conversationIden)
            throws PackageManager.NameNotFoundException, JSONException {
        if (icon == null) {
            L.e("Not mirroring notification from " + spec.packageName + ", icon is null");
            return;
        }

        ApplicationInfo rawAppInfo;
        PackageManager pm = CyvirixApplication.instance.getPackageManager();
        String packageName = spec.packageName;
        PackageInfo appInfo = pm.getPackageInfo(packageName, 0);
        rawAppInfo = appInfo.applicationInfo;
        String appName = pm.getApplicationLabel(rawAppInfo).toString();


        JSONObject notification = new JSONObject();
        notification.put("type", "mirror");
        notification.put("source_device_iden", AccountUtil.getDeviceIden());
        notification.put("source_user_iden", AccountUtil.getUserIden());
        // client_version is this app's own versionCode, not that of the source package.
        notification.put("client_version", pm.getPackageInfo(CyvirixApplication.instance.getPackageName(), 0).versionCode);
        notification.put("dismissible", true);
        notification.put("title", title);
        notification.put("body", text);
        notification.put("application_name", appName);
        notification.put("package_name", spec.packageName);
        // The id is sent as a string; the same holds in dismissals except SMS ones, which send the
        // number 0.
        notification.put("notification_id", Integer.toString(spec.id));
        notification.put("notification_tag", spec.tag);
        notification.put("conversation_iden", conversationIden);

        // Each button gets a trigger key of package, id, tag and label joined by underscores, for
        // example pkg_5_null_Reply for a null tag. Buttons with the same label share a key, and
        // the later intent wins. The map is stored under spec.key even when a reply action keeps
        // the buttons out of the JSON.
        if (notificationButtons != null && notificationButtons.size() > 0) {
            Map<String, PendingIntent> pendingIntent = new HashMap<>();
            JSONArray jsonActions = new JSONArray();
            for (NotificationButton button : notificationButtons) {
                String triggerKey = spec.packageName + "_" + spec.id + "_" + spec.tag + "_" + button.label;
                JSONObject jsonAction = new JSONObject();
                jsonAction.put("label", button.label);
                jsonAction.put("trigger_key", triggerKey);
                jsonActions.put(jsonAction);
                pendingIntent.put(triggerKey, button.intent);
            }
            if (wearReplyAction == null) {
                notification.put("actions", jsonActions);
            }

            synchronized (Mirroring.class) { Mirroring.pendingIntents.put(spec.key, pendingIntent); }
        }

        if (wearReplyAction != null) {
            synchronized (Mirroring.class) { Mirroring.wearReplyActions.put(spec.key, wearReplyAction); }
        }

        // On Android, JSONObject.put with a null value removes the key, so click_url, like any
        // null title, body or tag above, is simply absent.
        if (AndroidVersion.isSdkAtLeast(19)) {
            if (spec.notification != null && spec.notification.extras != null) {
                notification.put("click_url", spec.notification.extras.getString(
                        "cyvirix_click_url"));
            }
        }

        // Skip notifications identical to the one recently mirrored under the same key
        if (wearReplyAction == null && !spec.packageName.equals(CyvirixApplication.instance.getPackageName())) {
            // Notifications with a reply action, and this app's own, are never deduplicated. The
            // comparison uses the JSON before the icon is added, so an icon change alone does not
            // count. The stored copy is updated in both branches.
            synchronized (RecentlyMirrored.class) {
                JSONObject recent = RecentlyMirrored.getRecent(spec.key);
                if (recent != null && JsonUtils.matchesSubset(notification, recent)) {
                    L.info("Skipping identical notification for app " + spec.packageName);

                    RecentlyMirrored.putRecent(spec.key, notification);
                    return;
                } else {
                    RecentlyMirrored.putRecent(spec.key, notification);
                }
            }
        }

        // The icon goes only into this copy, so the object kept in RecentlyMirrored stays
        // icon-free.
        JSONObject fullNotification = new JSONObject(notification, JsonUtils.getKeys(notification));
        fullNotification.put("icon", icon);
        L.info("Mirroring notification for " + spec.packageName + " (icon size = " + icon.length() + ")");

        JSONObject push = new JSONObject();
        push.put("type", "push");

        // With encryption on, the whole notification JSON becomes one ciphertext field; the outer
        // push and its stream target stay plain.
        if (EndToEndCrypto.isEncryptionEnabled()) {
            JSONObject encryptedPush = new JSONObject();
            encryptedPush.put("encrypted", true);
            encryptedPush.put("ciphertext", EndToEndCrypto.encrypt(fullNotification.toString()));
            push.put("push", encryptedPush);
        } else {
            push.put("push", fullNotification);
        }

        JSONArray targets = new JSONArray();
        targets.put("stream");
        push.put("targets", targets);

        Mirror.postEphemeral(push);
    }

    /**
     * Removes the stored button intents and pending spec first. It then sets the key's recent
     * entry to null, so a later identical notification is not skipped as a repeat.
     */
    static void sendDismissal(NotificationSpec spec) throws JSONException {
        synchronized (Mirroring.class) {
            Mirroring.pendingIntents.remove(spec.key);
            Mirroring.pendingSpecs.remove(spec);
        }

        RecentlyMirrored.putRecent(spec.key, null);

        JSONObject dismissal = new JSONObject();
        dismissal.put("type", "dismissal");
        dismissal.put("source_device_iden", AccountUtil.getDeviceIden());
        dismissal.put("source_user_iden", AccountUtil.getUserIden());

        // Mirrors the queueing at the top of mirrorNotification: default SMS app notifications are
        // dismissed under the package name sms with id 0 rather than their own identity.
        if (Mirroring.isDefaultSmsPackage(spec.packageName) && !spec.packageName.equals("com.google.android.talk")) {
            dismissal.put("package_name", "sms");
            dismissal.put("notification_id", 0);
        } else {
            dismissal.put("package_name", spec.packageName);
            dismissal.put("notification_id", Integer.toString(spec.id));
            dismissal.put("notification_tag", spec.tag);
            L.info("Dismissing notification for package " + spec.packageName);
        }

        JSONObject push = new JSONObject();
        push.put("type", "push");

        if (EndToEndCrypto.isEncryptionEnabled()) {
            JSONObject encryptedPush = new JSONObject();
            encryptedPush.put("encrypted", true);
            encryptedPush.put("ciphertext", EndToEndCrypto.encrypt(dismissal.toString()));
            push.put("push", encryptedPush);
        } else {
            push.put("push", dismissal);
        }

        JSONArray targets = new JSONArray();
        targets.put("stream");
        push.put("targets", targets);

        Mirror.postEphemeral(push);
    }

    /**
     * A non-success status is only logged; it is neither retried nor reported to the caller.
     */
    private static void postEphemeral(JSONObject json) {
        HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiEndpoints.getEphemeralsUrl()).post(json);

        if (!response.isSuccessful()) {
            L.e("POST to /v2/ephemerals failed, server returned " + response.getStatusCode());
        }
    }

    /**
     * Returns the first action that accepts remote input, or null. On API 21+ the list holds
     * Notification.Action objects. Earlier it holds Bundles, from which the non-empty resultKey
     * strings are collected.
     */
    private static WearReplyAction findWearReplyAction(Bundle bundle) {
        if (AndroidVersion.isSdkAtLeast(21)) {
            for (Notification.Action action : (ArrayList<Notification.Action>) bundle.get("actions")) {
                if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
                    return new WearReplyAction(action, action.actionIntent);
                }
            }
        } else {
            for (Bundle action : (ArrayList<Bundle>) bundle.get("actions")) {
                if (action.get("remoteInputs") != null) {
                    Parcelable[] remoteInputs = action.getParcelableArray("remoteInputs");
                    List<String> remoteInputKeys = new ArrayList<>(remoteInputs.length);
                    for (Parcelable remoteInput : remoteInputs) {
                        String resultKey = ((Bundle) remoteInput).getString("resultKey");
                        if (!Strings.isEmpty(resultKey)) {
                            remoteInputKeys.add(resultKey);
                        }
                    }
                    return new WearReplyAction(remoteInputKeys, (PendingIntent) action.get("actionIntent"));
                }
            }
        }
        return null;
    }

    /**
     * Joins every non-empty text other than the title, or any text equal to it, in ascending
     * view-id order with duplicates dropped. Each text ends in a newline. Example: id 3 "Bob" and
     * id 5 "Hi" with title "Bob" give "Hi\n".
     */
    private static String collectText(String packageName, SparseArray<String> textActions) {
        List<Integer> viewIds = new ArrayList<>();
        for (int i = 0, len = textActions.size(); i < len; i++) {
            int id = textActions.keyAt(i);
            viewIds.add(id);
        }
        Collections.sort(viewIds);

        String title = textActions.get(android.R.id.title);
        Set<String> texts = new LinkedHashSet<>();

        for (int id : viewIds) {
            if (id != android.R.id.title) {
                String text = textActions.get(id);

                if (!Strings.isEmpty(text) && !text.equals(title)) {
                    texts.add(text);
                }
            }
        }

        // For Gmail, a text that starts with another collected text is cut down to what follows it.
        if (packageName.equals("com.google.android.gm") && texts.size() <= 4) {
            // Example: "Re: a" and "Re: a b" become "Re: a" and "b", because the cut also skips
            // the character after the matched prefix. If several texts are prefixes, the last one
            // iterated wins.
            Set<String> actualTexts = new LinkedHashSet<>();
            for (String outer : texts) {
                String outerPrefix = outer;
                for (String inner : texts) {
                    if (!outer.equals(inner) && outer.indexOf(inner) == 0) {
                        outerPrefix = outer.substring(inner.length() + 1);
                    }
                }
                actualTexts.add(outerPrefix);
            }
            texts.clear();
            texts.addAll(actualTexts);
        }

        StringBuilder builder = new StringBuilder();
        for (String text : texts) {
            builder.append(text).append('\n');
        }
        return builder.toString();
    }

    /**
     * Two named packages use art from the expanded view, and another decodes an image from a type
     * 11 URI action at half resolution. When these yield nothing, the large icon is used, else the
     * small icon resource of the source package.
     */
    private static String extractIcon(NotificationSpec spec, Collection<RemoteAction> actions) throws PackageManager.NameNotFoundException, IOException {
        if (spec.packageName.equals("com.google.android.music") || spec.packageName.equals("com.spotify.mobile.android.ui")) {
            Bitmap art = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && spec.notification.bigContentView != null) {
                art = RemoteViewsParser.getBitmap(spec.packageName, spec.notification.bigContentView);
            }
            if (art != null) {
                return Icon.encodeIcon(art);
            }
        } else if (spec.packageName.equals("com.rdio.android.ui")) {
            for (RemoteAction action : actions) {
                if (action.type == 11) {
                    Uri iconUri = (Uri) action.value;
                    try (InputStream inputStream = CyvirixApplication.instance.getContentResolver().openInputStream(iconUri)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap icon = BitmapFactory.decodeStream(inputStream, null, options);
                        if (icon != null) {
                            return Icon.encodeIcon(icon);
                        }
                    }
                }
            }
        }

        if (spec.notification.largeIcon != null) {
            return Icon.encodeIcon(spec.notification.largeIcon);
        } else {
            Context packageContext = CyvirixApplication.instance.createPackageContext(spec.packageName, 0);
            Drawable iconDrawable = packageContext.getResources().getDrawable(spec.notification.icon);

            // Animated drawables yield no icon, so sendMirrorMessage drops the notification.
            if (iconDrawable instanceof AnimationDrawable) {
                return null;
            }

            // The first decode reads only the dimensions; -1 means the resource could not be
            // decoded as a bitmap, and no icon is returned.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(packageContext.getResources(), spec.notification.icon, options);
            if (options.outHeight != -1 && options.outWidth != -1) {
                options.inJustDecodeBounds = false;
                // The sample size is the larger edge-to-60 ratio, rounded down. For example, 192
                // wide by 128 high gives max(128/60, 192/60) = max(2, 3) = 3, which the decoder
                // may round down to a power of two.
                if (options.outHeight > 60 || options.outWidth > 60) {
                    options.inSampleSize = Math.max(options.outHeight / 60, options.outWidth / 60);
                }
                return Icon.encodeIcon(BitmapFactory.decodeResource(packageContext.getResources(), spec.notification.icon, options));
            }
            return null;
        }
    }
}
