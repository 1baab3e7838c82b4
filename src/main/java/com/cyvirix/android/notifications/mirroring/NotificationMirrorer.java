/*
 * Decides whether each posted status bar notification should be mirrored, pulls its title, body,
 * icon, picture and actions, and uploads them as a "mirror" push; removing a notification can send
 * a "dismissal" push. mirrorNotification runs a fixed chain of early returns: suspension,
 * duplicating stacks, messaging group summaries, user settings in shouldSkipMirroring, the rate
 * limit, empty text, per-app filters, SMS handling, a missing icon and unchanged text. Only after
 * all of these does it record the key and queue sendMirror. dismissNotification clears the same
 * key from the sets and maps in NotificationMirroringService and NotificationTextCache. The string
 * from buildNotificationKey links all this shared state, and both uploads go through
 * BackgroundTask.executeSerially.
 */
package com.cyvirix.android.notifications.mirroring;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.sms.SmsReceiver;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.analytics.Analytics;
import app.resources.ApiClient;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.BackgroundTask;
import app.util.BitmapEncoder;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.EndToEndCrypto;
import app.util.HttpClient;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.NetworkUtils;

import notification.ExcludedPackages;
import notification.NotificationAction;
import notification.NotificationChannelCompat;
import notification.NotificationIconCompat;
import notification.RankingChannelCompat;
import notification.RankingCompat;
import notification.RankingImportanceCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so the two key sets, the reply-capable set and the shared Ranking
 * live for the whole process.
 */
@TargetApi(18)
public final class NotificationMirrorer {
    /**
     * Holds the key of every WhatsApp notification that reached the group-summary check in
     * mirrorNotification, not only summaries. Keys leave when dismissed, and a non-empty set makes
     * a later WhatsApp group summary be skipped.
     */
    private static final Set<String> whatsAppSummaryKeys = new HashSet<String>();
    /**
     * Same bookkeeping as whatsAppSummaryKeys, for GroupMe notifications.
     */
    private static final Set<String> groupMeSummaryKeys = new HashSet<String>();
    /**
     * Packages already reported through the "reply_capable_app" analytics event, so each package
     * is reported at most once per process.
     */
    private static final Set<String> replyCapableApps = new HashSet<String>();
    /**
     * One Ranking instance reused for every lookup and filled in place by getRanking before each
     * read. Its reads happen inside the static synchronized mirrorNotification, including the call
     * to shouldSkipMirroring.
     */
    private final static NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();

    static void dismissNotification(final StatusBarNotification notification) {
        // Runs under the same class lock that mirrorNotification holds, so a removal and a posting
        // of notifications never interleave.
        synchronized (NotificationMirrorer.class) {
            final String packageName = notification.getPackageName();
            final String key = buildNotificationKey(packageName, notification.getId(), notification.getTag());
            // A null text removes the cache entry, so if the same notification is posted again
            // with identical text it is not treated as a duplicate.
            NotificationTextCache.putCachedText(key, null);

            // Clean group summary tracking data
            if (packageName.equals("com.whatsapp")) {
                synchronized (whatsAppSummaryKeys) {
                    whatsAppSummaryKeys.remove(key);
                }
            } else if (packageName.equals("com.groupme.android")) {
                synchronized (groupMeSummaryKeys) {
                    groupMeSummaryKeys.remove(key);
                }
            }

            // cancelKeys and smsKeys are cleared before the early returns below, so they are
            // cleaned even when no dismissal is sent.
            synchronized (NotificationMirroringService.class) {
                NotificationMirroringService.cancelKeys.remove(key);
                NotificationMirroringService.smsKeys.remove(key);

                // Returns without sending unless the key was mirrored. Default SMS app
                // notifications pass anyway, because sendDismissal can report them as a generic
                // "sms" dismissal even when they were never posted.
                if (!NotificationMirroringService.postedKeys.contains(key) && !AndroidUtils.isDefaultSmsApp(packageName))
                    return;

                NotificationMirroringService.postedKeys.remove(key);
                NotificationMirroringService.actionIntents.remove(key);

                // Set.remove returns true when the key was present. In that case the key is
                // consumed and no dismissal push is sent for it.
                if (NotificationMirroringService.dismissedKeys.remove(key))
                    return;
            }

            // Without an account or a connection the dismissal is dropped, not queued for later.
            if (AccountUtil.hasAccount() && NetworkUtils.isNetworkConnected()) {
                new BackgroundTask() {
                    @Override
                    protected void performWork() {
                        try {
                            sendDismissal(notification.getPackageName(), notification.getId(), notification.getTag());
                        } catch (Throwable t) {
                            CrashReporter.reportException(t);
                        }
                    }
                }.executeSerially();
            }
        }
    }

    /**
     * Builds a "dismissal" push inside a "push" payload and posts it with an authorized request.
     * Any JSONException or exception from the request reaches the caller; dismissNotification's
     * task reports it to CrashReporter.
     */
    public static void sendDismissal(String packageName, int notificationId, String notificationTag) throws JSONException {
        Logger.logDebug("Dismissing notification for package " + packageName);

        JSONObject payload = new JSONObject();
        payload.put("type", "push");

        JSONObject push = new JSONObject();
        push.put("type", "dismissal");
        push.put("source_device_iden", AccountUtil.getDeviceIden());
        push.put("source_user_iden", AccountUtil.getUserIden());

        // For example, with SMS sync on and a default SMS app other than Hangouts, the push
        // carries package "sms" and numeric id 0 with no tag and no targets. Any other package
        // sends its own name, the id as a string, the tag, and targets ["stream"].
        if (AndroidUtils.isDefaultSmsApp(packageName) && !packageName.equals("com.google.android.talk") && AccountUtil.UserSettings.getBoolean("sms_sync_enabled")) {
            push.put("package_name", "sms");
            push.put("notification_id", 0);
        } else {
            push.put("package_name", packageName);
            push.put("notification_id", Integer.toString(notificationId));
            push.put("notification_tag", notificationTag);

            JSONArray targets = new JSONArray();
            targets.put("stream");
            payload.put("targets", targets);
        }

        // With encryption on, the whole push JSON becomes ciphertext in {encrypted: true,
        // ciphertext}, while the outer "type" and "targets" stay readable.
        if (EndToEndCrypto.isEncryptionEnabled()) {
            JSONObject encryptedPush = new JSONObject();
            encryptedPush.put("encrypted", true);
            encryptedPush.put("ciphertext", EndToEndCrypto.encrypt(push.toString()));
            payload.put("push", encryptedPush);
        } else {
            payload.put("push", push);
        }

        HttpClient.newAuthorizedRequest(ApiClient.getPushesUrl()).post(payload);
    }

    /**
     * Does a substring test on the secure setting for this service's canonical class name, and
     * returns false when the setting is missing.
     */
    public static boolean isListenerEnabled() {
        String enabledListeners = Settings.Secure.getString(ContentResolverHelper.getResolver(), "enabled_notification_listeners");
        return enabledListeners != null && enabledListeners.contains(NotificationMirroringService.class.getCanonicalName());
    }

    /**
     * Throws NameNotFoundException for a package that is not installed; in sendMirror that aborts
     * the upload.
     */
    private static String getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        final PackageManager pm = CyvirixApplication.instance.getPackageManager();
        final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
        return pm.getApplicationLabel(packageInfo.applicationInfo).toString();
    }

    /**
     * Returns a string from BitmapEncoder or null, and mirrorNotification drops the notification
     * on null. The sources are tried in this order: the single Person's icon or contact photo (API
     * 28+); then the large or small Icon (API 23+); then the legacy largeIcon bitmap; and last the
     * app's icon resource, decoded from the posting package.
     */
    private static String getNotificationIcon(String packageName, Notification notification) throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                ArrayList<Person> persons = notification.extras.getParcelableArrayList(Notification.EXTRA_PEOPLE_LIST);
                // Only a conversation with exactly one person uses a face; two or more people fall
                // through to the notification's own icons.
                if (persons != null && persons.size() == 1) {
                    Person person = persons.get(0);
                    if (person.getIcon() != null) {
                        Bitmap bitmap = ImageUtils.drawableToBitmap(person.getIcon().loadDrawable(CyvirixApplication.instance));
                        if (bitmap != null)
                            return BitmapEncoder.encodeBitmap(bitmap);
                    }
                    if (person.getUri() != null) {
                        try (InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(CyvirixApplication.instance.getContentResolver(),
                                Uri.parse(person.getUri()))) {
                            Bitmap faceBitmap = BitmapFactory.decodeStream(photoStream);
                            if (faceBitmap != null) {
                                return BitmapEncoder.encodeBitmap(faceBitmap);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logInfo(Log.getStackTraceString(e));
                // Fall back to the large / small icons
            }
        }

        if (Build.VERSION.SDK_INT >= 23) {
            Drawable drawable;
            // When the notification carries a big picture, the large icon is ignored and the small
            // icon is used instead.
            if (notification.extras.get(Notification.EXTRA_PICTURE) == null && NotificationIconCompat.getLargeIcon(notification) != null) {
                drawable = NotificationIconCompat.getLargeIcon(notification).loadDrawable(CyvirixApplication.instance);
            } else {
                drawable = notification.getSmallIcon().loadDrawable(CyvirixApplication.instance);
            }

            // A null drawable on API 23+ falls through to the legacy largeIcon and resource path
            // below.
            if (drawable != null) {
                Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
                // A color of 0 means no accent color is set; any other value is drawn as a
                // background behind the icon.
                if (notification.color != 0) {
                    return BitmapEncoder.encodeBitmapWithBackground(bitmap, notification.color);
                } else {
                    return BitmapEncoder.encodeBitmap(bitmap);
                }
            }
        }

        final Bitmap largeBitmap = notification.largeIcon;
        if (largeBitmap != null) {
            return BitmapEncoder.encodeBitmap(largeBitmap);
        } else {

            // Resources are read through a context for the posting package, since
            // notification.icon is a resource id inside that package. This throws
            // NameNotFoundException if the package is gone.
            final Context packageContext = CyvirixApplication.instance.createPackageContext(packageName, 0);
            final Drawable iconDrawable = packageContext.getResources().getDrawable(notification.icon);

            // Animated icons give no icon, which makes mirrorNotification skip the notification.
            if (iconDrawable instanceof AnimationDrawable) {
                return null;
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the dimensions without allocating pixels. If the
            // resource is not a decodable bitmap, outWidth and outHeight stay -1 and the method
            // returns null.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeResource(packageContext.getResources(), notification.icon, options);

            if (options.outHeight != -1 && options.outWidth != -1) {
                options.inJustDecodeBounds = false;
                // Sets the sample size for a 60 by 60 target, so large resources are downsampled
                // before the real decode.
                options.inSampleSize = AndroidUtils.calculateInSampleSize(options, 60, 60);

                final Bitmap iconBitmap = BitmapFactory.decodeResource(packageContext.getResources(), notification.icon, options);
                if (notification.color != 0) {
                    return BitmapEncoder.encodeBitmapWithBackground(iconBitmap, notification.color);
                } else {
                    return BitmapEncoder.encodeBitmap(iconBitmap);
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Encodes the package, the tag (JSON null when absent) and the id as a JSON string, so the
     * same triple always yields the same key. Every shared set and map in mirroring uses it.
     */
    static String buildNotificationKey(String packageName, int id, String tag) {
        try {
            JSONObject json = new JSONObject();
            json.put("package_name", packageName);
            json.put("tag", tag != null ? tag : JSONObject.NULL);
            json.put("id", id);
            return json.toString();
        } catch (JSONException e) {

            throw new RuntimeException(e);
        }
    }

    /**
     * An ongoing flag marks the notification as ongoing, except for the default dialer and the
     * desk clock, whose ongoing notifications stay mirrorable.
     */
    private static boolean isOngoingNotification(StatusBarNotification sbn) {
        if ((sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT) == 0)
            return false;

        final String packageName = sbn.getPackageName();

        return !AndroidUtils.isDefaultDialer(packageName) && !packageName.equals("com.google.android.deskclock");

    }

    /**
     * Returns true to drop the notification. The checks run in order: account and network, the
     * mirroring switch, wifi-only, this app's own notification id 3, excluded and disabled
     * packages, the silent rule, minimum priority, and ongoing events.
     */
    private static boolean shouldSkipMirroring(StatusBarNotification notification, NotificationListenerService.RankingMap rankingMap) {
        if (!AccountUtil.hasAccount() || !NetworkUtils.isNetworkConnected())
            return true;

        if (!AccountUtil.UserSettings.getBoolean("mirroring_enabled"))
            return true;

        if (AccountUtil.UserSettings.getBoolean("mirroring_wifi_only") && !NetworkUtils.isWifiConnected()) {
            Logger.logDebug("Mirroring disabled when not on wifi");
            return true;
        }

        // Cyvirix notifications must be pushed
        if (notification.getPackageName().equals(CyvirixApplication.instance.getPackageName()) && notification.getId() == 3)
            return false;

        if (ExcludedPackages.isExcluded(notification.getPackageName())) {
            return true;
        }

        if (MirroringDisabledApps.isDisabled(notification.getPackageName()))
            return true;

        final boolean hasGroup = !TextUtils.isEmpty(notification.getNotification().getGroup());
        // The silent rule applies only when the user enabled it and the notification has no group
        // and is not from Gmail, Inbox, the Google dialer, YouTube or a registered messaging app.
        if (AccountUtil.UserSettings.getBoolean("mirroring_skip_silent") && !hasGroup
                && !notification.getPackageName().equals("com.google.android.gm")
                && !notification.getPackageName().equals("com.google.android.apps.inbox")
                && !notification.getPackageName().equals("com.google.android.dialer")
                && !notification.getPackageName().equals("com.google.android.youtube")
                && !MessagingAppRegistry.isMessagingPackage(notification.getPackageName())) {
            // On API 26+ the channel decides, except for the "miscellaneous" channel, which is
            // judged by the legacy sound, vibrate and defaults fields in the else branch.
            if (Build.VERSION.SDK_INT >= 26 && !"miscellaneous".equals(NotificationChannelCompat.getChannelId(notification.getNotification()))) {
                // The notification counts as silent if its channel importance is below the level that plays a sound
                rankingMap.getRanking(notification.getKey(), ranking);
                // Any importance below IMPORTANCE_DEFAULT, such as LOW, MIN or NONE, counts as
                // silent.
                if (RankingImportanceCompat.getImportance(ranking) < NotificationManager.IMPORTANCE_DEFAULT) {
                    return true;
                }

                // A channel that neither vibrates nor plays a sound also counts as silent
                NotificationChannel channel = RankingChannelCompat.getChannel(ranking);

                if (!channel.shouldVibrate() && channel.getSound() == null) {
                    return true;
                }
            } else if (notification.getNotification().sound == null && notification.getNotification().vibrate == null &&
                    (notification.getNotification().defaults & Notification.DEFAULT_VIBRATE) != Notification.DEFAULT_VIBRATE &&
                    (notification.getNotification().defaults & Notification.DEFAULT_SOUND) != Notification.DEFAULT_SOUND) {
                return true;
            }
        }

        // Minimum-priority notifications are dropped even when the silent rule is off.
        if (notification.getNotification().priority == Notification.PRIORITY_MIN) {
            return true;
        }

        if (isOngoingNotification(notification)) {
            return true;
        }


        return false;
    }

    /**
     * Exceptions from reflection on the actions field and from the icon lookup reach the caller.
     * Everything up to the BackgroundTask runs under the class lock; only the upload runs later.
     */
    static synchronized void mirrorNotification(final StatusBarNotification notification, final NotificationListenerService.RankingMap rankingMap) throws PackageManager.NameNotFoundException, IllegalAccessException, NoSuchFieldException {
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28+ notifications of suspended packages are ignored before any key is
            // tracked.
            rankingMap.getRanking(notification.getKey(), ranking);
            if (RankingCompat.isSuspended(ranking))
                return;
        }

        final String packageName = notification.getPackageName();
        final int notificationId = notification.getId();
        final String notificationTag = notification.getTag();
        final String notificationKey = buildNotificationKey(packageName, notificationId, notificationTag);
        boolean isInGroup = !TextUtils.isEmpty(notification.getNotification().getGroup());
        boolean isGroupSummary = (notification.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0;

        // Skip the stacked (non-summary) notifications of apps known to duplicate them
        if (isInGroup && !isGroupSummary && (packageName.equals("com.google.android.dialer") || packageName.equals("com.microsoft.office.outlook")
                || packageName.equals("net.nrask.notifyme") || packageName.equals("com.trtf.blue") || packageName.equals("com.digibites.calendar"))) {
            Logger.logDebug("Skip stacked notification from known app that duplicates");
            return;
        }

        // Group summaries of messaging apps repeat the individual notifications, so they are not mirrored.
        // For WhatsApp and GroupMe the first tracked summary is still mirrored.
        if (MessagingAppRegistry.isMessagingPackage(packageName) || AndroidUtils.isDefaultSmsApp(packageName) || packageName.equals("com.google.android.gm")) {
            // For messaging apps other than WhatsApp and GroupMe, and for the default SMS app and
            // Gmail, every group summary is skipped. WhatsApp example: a message notification
            // arrives first and its key fills the set; a summary that comes next sees size 1 and
            // is skipped. A summary that comes while the set is empty is mirrored.
            boolean skipIfGroupSummary = isInGroup && isGroupSummary;
            if (packageName.equals("com.whatsapp")) {
                synchronized (whatsAppSummaryKeys) {
                    skipIfGroupSummary = skipIfGroupSummary && whatsAppSummaryKeys.size() != 0;
                    whatsAppSummaryKeys.add(notificationKey);
                }
            } else if (packageName.equals("com.groupme.android")) {
                synchronized (groupMeSummaryKeys) {
                    skipIfGroupSummary = skipIfGroupSummary && groupMeSummaryKeys.size() != 0;
                    groupMeSummaryKeys.add(notificationKey);
                }
            }

            if (skipIfGroupSummary) {
                Logger.logDebug("Skip group summary for reply-to-all app");
                // A skipped summary from the default SMS app still goes into smsKeys.
                if (AndroidUtils.isDefaultSmsApp(packageName)) {
                    synchronized (NotificationMirroringService.class) {
                        NotificationMirroringService.smsKeys.add(notificationKey);
                    }
                }
                return;
            }
        }

        // Track the system key of this notification
        synchronized (NotificationMirroringService.class) {
            // The system key is recorded before shouldSkipMirroring, so notifications that end up
            // unmirrored are tracked in cancelKeys as well.
            NotificationMirroringService.cancelKeys.put(notificationKey, notification.getKey());
        }

        if (shouldSkipMirroring(notification, rankingMap)) {
            return;
        }

        // A token is spent here, so notifications dropped later for empty or unchanged text still
        // count against the package's limit.
        if (!RateLimiter.isWithinRateLimit(packageName)) {
            Logger.logInfo("Rate limiting " + packageName);
            return;
        }

        CharSequence title = notification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        // The big text is preferred, and the short text is used only when it is empty.
        CharSequence body = notification.getNotification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
        if (TextUtils.isEmpty(body)) {
            body = notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        }

        // Snapchat: take the title from the first text line
        boolean isSnapchat = packageName.equals("com.snapchat.android");
        // Example: a first line "Alice sent a Snap" sets the title to "sent a Snap", the text
        // after the first space. The body stays empty, and Snapchat never goes through RemoteViews
        // parsing.
        if (TextUtils.isEmpty(body) && isSnapchat) {
            CharSequence[] texts = notification.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (texts != null && texts.length > 0) {
                String text = texts[0].toString();
                int titleBodyDivider = text.indexOf(' ');
                title = text.substring(titleBodyDivider).trim();
            }
        }

        boolean missingText = TextUtils.isEmpty(title) || TextUtils.isEmpty(body);
        if (missingText && !isSnapchat) {
            // The expanded layout is preferred over the normal one. Its text views are collected
            // into a map keyed by view id, and only the missing title or body is filled from it.
            final RemoteViews remoteViews = notification.getNotification().bigContentView != null ? notification.getNotification().bigContentView : notification.getNotification().contentView;
            final SparseArray<String> textMap = RemoteViewsParser.buildTextMap(RemoteViewsParser.getRemoteActions(packageName, remoteViews));

            if (TextUtils.isEmpty(title))
                title = textMap.get(android.R.id.title);
            if (TextUtils.isEmpty(body)) {
                body = extractRemoteViewText(packageName, textMap);
            }
        }

        // Nothing is sent when both fields are empty, or when Gmail or Inbox posts a notification
        // without a title.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            Logger.logInfo("Skipping empty notification from " + packageName);
            return;
        } else if (TextUtils.isEmpty(title) && (packageName.equals("com.google.android.gm") || packageName.equals("com.google.android.apps.inbox"))) {
            Logger.logInfo("Skipping toast notification from " + packageName);
            return;
        }


        if (packageName.equals("com.google.android.youtube")) {
            rankingMap.getRanking(notification.getKey(), ranking);
            // On API 26+ YouTube's channel with id "7" is never mirrored.
            if (Build.VERSION.SDK_INT >= 26 && RankingChannelCompat.getChannel(ranking).getId().equals("7"))
                return;

            // Text based filtering of download notifications
            if (!TextUtils.isEmpty(title) && "Looking for incomplete downloads".contentEquals(title)) {
                return;
            }

            if (!TextUtils.isEmpty(body)) {
                // A body such as "12 MB/40 MB" splits into exactly two parts that both contain
                // "MB", so the notification is treated as download progress and dropped.
                String[] split = body.toString().split("/");
                if (split.length == 2 && split[0].contains("MB") && split[1].contains("MB"))
                    return;
            }
        } else if (packageName.equals("com.google.android.deskclock") || packageName.equals("com.android.deskclock")) {
            if (!TextUtils.isEmpty(title) && title.equals("Upcoming alarm")) {
                return;
            }
        }


        // SMS received by Hangouts / Messenger as default SMS app is skipped when it matches a recently received SMS;
        // other default SMS apps are skipped entirely while SMS sync is enabled
        if (((packageName.equals("com.google.android.talk") || packageName.equals("com.facebook.orca")) && AndroidUtils.isDefaultSmsApp(packageName) && AccountUtil.UserSettings.getBoolean("sms_sync_enabled"))) {
            synchronized (SmsReceiver.class) {
                // Entries older than 15 seconds are pruned while scanning. For example, an SMS
                // "hi" received 5 seconds ago matches a notification body "Bob: hi", so the
                // notification is skipped and its key is added to smsKeys. The scan stops at the
                // first match, so entries after it are not pruned this time.
                Iterator<SmsReceiver.ReceivedSms> it = SmsReceiver.recentMessages.iterator();
                boolean foundPhoneMsg = false;
                while (it.hasNext()) {
                    SmsReceiver.ReceivedSms sms = it.next();
                    if (System.currentTimeMillis() - sms.timestampMillis > 15 * 1000) {
                        it.remove();
                        continue;
                    }

                    if (body.toString().contains(sms.body)) {
                        Logger.logDebug("Skipping SMS notification from Hangouts / Facebook Messenger");
                        foundPhoneMsg = true;
                        break;
                    }
                }

                if (foundPhoneMsg) {
                    synchronized (NotificationMirroringService.class) {
                        NotificationMirroringService.smsKeys.add(notificationKey);
                    }
                    return;
                }
            }
        } else if (AndroidUtils.isDefaultSmsApp(packageName) && AccountUtil.UserSettings.getBoolean("sms_sync_enabled") && !packageName.equals("com.disa") && !packageName.equals("org.thoughtcrime.securesms")) {
            Logger.logError("Skipping notification from default SMS app, SMS sync enabled");
            synchronized (NotificationMirroringService.class) {
                NotificationMirroringService.smsKeys.add(notificationKey);
                return;
            }
        }

        String iconUrl = getNotificationIcon(packageName, notification.getNotification());

        // A null icon means no usable image was found, for example an animated or undecodable icon
        // resource.
        if (iconUrl == null) {
            Logger.logInfo("Not mirroring notification from " + packageName + ", icon is null");
            return;
        }

        final ReplyAction replyAction = ReplyAction.fromNotification(notification.getNotification());
        String conversationIden = null;
        // Only messaging apps and the default SMS app become conversations. Their key serves as
        // the conversation id, and the ReplyAction is stored under it in replyActions.
        if (replyAction != null && (MessagingAppRegistry.isMessagingPackage(packageName) || AndroidUtils.isDefaultSmsApp(packageName))) {
            conversationIden = notificationKey;
            synchronized (NotificationMirroringService.class) {
                NotificationMirroringService.replyActions.put(notificationKey, replyAction);
            }

            if (Build.VERSION.SDK_INT >= 24) {
                // Use the individual message texts when they are available
                List<String> messages = new ArrayList<String>();
                // Each message bundle's "text" value is collected, so two messages "hi" and
                // "there" replace the body with "hi\nthere". Non-bundle entries and missing texts
                // are ignored.
                final Object parcelables = notification.getNotification().extras.get(Notification.EXTRA_MESSAGES);
                if (parcelables instanceof Parcelable[]) {
                    for (Parcelable parcelable : ((Parcelable[]) parcelables)) {
                        if (parcelable instanceof Bundle) {
                            final Bundle parcelableBundle = (Bundle) parcelable;
                            final Object textObject = parcelableBundle.get("text");
                            if (textObject != null) {
                                messages.add(textObject.toString());
                            }
                        }
                    }
                }

                if (!messages.isEmpty()) {
                    body = TextUtils.join("\n", messages);
                }
            }
        }

        // Report apps that offer a reply action but are not handled as messaging apps
        if (replyAction != null && !(MessagingAppRegistry.isMessagingPackage(packageName) || packageName.equals("com.google.android.gm") || packageName.equals("com.google.android.apps.inbox") || AndroidUtils.isDefaultSmsApp(packageName)) && !replyCapableApps.contains(notification.getPackageName())) {
            replyCapableApps.add(notification.getPackageName());
            Analytics.newEvent("reply_capable_app").putString("package_name", notification.getPackageName()).send();
        }

        // Suppress duplicate notifications
        if (!packageName.equals(CyvirixApplication.instance.getPackageName()) && TextUtils.equals(NotificationTextCache.getCachedText(notificationKey), TextUtils.concat(title, body))) {
            Logger.logDebug("Skipping identical notification for app " + packageName);
            return;
        }

        final List<NotificationAction> actions = new ArrayList<>();
        if (!packageName.equals("com.spotify.music")) {
            // The actions are read through reflection on the notification's "actions" field.
            // NoSuchFieldException or IllegalAccessException reaches the caller, and Spotify
            // notifications get no actions at all.
            final Field actionsField = notification.getNotification().getClass().getDeclaredField("actions");
            actionsField.setAccessible(true);
            final Notification.Action[] notificationActions = (Notification.Action[]) actionsField.get(notification.getNotification());
            if (notificationActions != null) {
                for (Notification.Action action : notificationActions) {
                    // Just in case the title is not set
                    if (action.title == null) {
                        continue;
                    }

                    // Drops only Gmail's "Reply" action and keeps every other titled action.
                    if (!packageName.equals("com.google.android.gm") || !action.title.equals("Reply")) {
                        actions.add(new NotificationAction(action.title, action.actionIntent));
                    }
                }
            }
        }

        final Bitmap expandedBitmap = (Bitmap) notification.getNotification().extras.get(Notification.EXTRA_PICTURE);
        final String expandedImage = expandedBitmap != null ? ImageUtils.toBase64Jpeg(expandedBitmap, 0x140) : null;

        synchronized (NotificationMirroringService.class) {
            // The key is marked as posted before the upload task runs, so a removal that comes
            // right away still sends a dismissal. Both uploads are queued through executeSerially.
            NotificationMirroringService.postedKeys.add(notificationKey);
        }

        // The cache is written only after every skip check has passed, so dropped notifications
        // never update it.
        NotificationTextCache.putCachedText(notificationKey, TextUtils.concat(title, body));

        // title and body are reassigned above, so they are not effectively final. They are copied
        // into final locals for the anonymous task to capture.
        final CharSequence titleCopy = title;
        final String conversationIdenCopy = conversationIden;
        final CharSequence bodyCopy = body;
        final String imageCopy = expandedImage;
        new BackgroundTask() {
            @Override
            protected void performWork() {
                try {
                    sendMirror(packageName, notificationId, notificationTag, iconUrl, titleCopy, bodyCopy, imageCopy, actions, conversationIdenCopy);
                } catch (Throwable t) {
                    CrashReporter.reportException(t);
                }
            }
        }.executeSerially();
    }

    /**
     * Sorts the view ids in ascending order and gathers each distinct non-empty text except the
     * title, text equal to the title, and the "info" view. Each text is followed by a newline, so
     * texts "Alice" and "Hello" give "Alice\nHello\n".
     */
    private static String extractRemoteViewText(String packageName, SparseArray<String> textMap) {
        final List<Integer> keys = new ArrayList<Integer>();
        final int size = textMap.size();
        for (int i = 0; i < size; i++) {
            keys.add(textMap.keyAt(i));
        }
        Collections.sort(keys);

        final String title = textMap.get(android.R.id.title);
        final Resources resources = CyvirixApplication.instance.getResources();
        // getIdentifier returns 0 when no such id exists, so in that case only a view with id 0
        // would also be left out.
        final long infoId = resources.getIdentifier("info", "id", "android");
        final Set<String> bodies = new LinkedHashSet<String>();
        for (int i : keys) {
            if (i == android.R.id.title || i == infoId)
                continue;

            final String text = textMap.get(i);
            if (!TextUtils.isEmpty(text) && !text.equals(title)) {
                bodies.add(text);
            }
        }

        // For Gmail, strip texts that start with another of the collected texts
        if (packageName.equals("com.google.android.gm") && bodies.size() <= 4) {
            // For example, texts "Alice" and "Alice Hello there" turn the second into "Hello
            // there": the prefix and one following character are cut. If several texts are
            // prefixes, the last matching one in set order wins.
            final Set<String> bodiesWithoutHeaders = new LinkedHashSet<String>();
            for (String body : bodies) {
                String bodyWithoutHeader = body;
                for (String s : bodies) {
                    if (!body.equals(s)) {
                        int indexOf = body.indexOf(s);
                        if (indexOf == 0) {
                            bodyWithoutHeader = body.substring(s.length() + 1);
                        }
                    }
                }

                bodiesWithoutHeaders.add(bodyWithoutHeader);
            }

            bodies.clear();
            bodies.addAll(bodiesWithoutHeaders);
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String s : bodies) {
            stringBuilder.append(s);
            stringBuilder.append('\n');
        }

        return stringBuilder.toString();
    }

    /**
     * Builds a "mirror" push with client_version 406 and dismissible true, wraps it like
     * sendDismissal, and always targets "stream". The app label lookup throws for a package that
     * is no longer installed.
     */
    public static void sendMirror(String packageName, int notificationId, String notificationTag, String iconBase64, CharSequence title, CharSequence body, String image, List<NotificationAction> actions, String conversationIden) throws PackageManager.NameNotFoundException, JSONException {
        Logger.logDebug("Mirroring notification for " + packageName);

        String key = buildNotificationKey(packageName, notificationId, notificationTag);
        JSONObject push = new JSONObject();
        push.put("type", "mirror");
        push.put("source_device_iden", AccountUtil.getDeviceIden());
        push.put("source_user_iden", AccountUtil.getUserIden());
        push.put("client_version", 406);
        push.put("dismissible", true);
        push.put("icon", iconBase64);
        // JSONObject.put with a null value removes the name, so a missing title, body, image, tag
        // or conversation id is simply left out of the push.
        push.put("title", title);
        push.put("body", body);
        push.put("image", image);
        push.put("application_name", getAppLabel(packageName));

        push.put("package_name", packageName);
        push.put("notification_id", Integer.toString(notificationId));
        push.put("notification_tag", notificationTag);
        push.put("conversation_iden", conversationIden);

        if (actions != null && actions.size() > 0) {
            JSONArray jsonActions = new JSONArray();
            HashMap<String, PendingIntent> pendingIntents = new HashMap<String, PendingIntent>();
            for (final NotificationAction action : actions) {
                // Keys look like "com.example_7_null_Archive", since a null tag becomes "null"
                // when concatenated. Two actions with the same title share one map entry, but both
                // still appear in the JSON list.
                final String triggerKey = packageName + "_" + notificationId + "_" + notificationTag + "_" + action.title;
                JSONObject jsonAction = new JSONObject();
                jsonAction.put("label", action.title);
                jsonAction.put("trigger_key", triggerKey);
                jsonActions.put(jsonAction);
                pendingIntents.put(triggerKey, action.pendingIntent);
            }
            // In a conversation thread the actions are not sent
            if (conversationIden == null)
                push.put("actions", jsonActions);

            synchronized (NotificationMirroringService.class) {
                NotificationMirroringService.actionIntents.put(key, pendingIntents);
            }
        }

        JSONObject payload = new JSONObject();
        payload.put("type", "push");

        if (EndToEndCrypto.isEncryptionEnabled()) {
            JSONObject encryptedPush = new JSONObject();
            encryptedPush.put("encrypted", true);
            encryptedPush.put("ciphertext", EndToEndCrypto.encrypt(push.toString()));
            payload.put("push", encryptedPush);
        } else {
            payload.put("push", push);
        }

        JSONArray targets = new JSONArray();
        targets.put("stream");
        payload.put("targets", targets);

        HttpClient.newAuthorizedRequest(ApiClient.getPushesUrl()).post(payload);
    }
}
