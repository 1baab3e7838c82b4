/*
 * Builds and posts Android notifications for a group of pushes. postNotification starts from
 * createBuilder, adds ringtone, sender photo and name, and a channel id chosen from the type of
 * the sender's cached target. It then fills the content with setInboxStyle when there are several
 * pushes, or setSingleContent when there is one, and posts under an id hashed from the group key.
 * For channel-like targets with several pushes, each push not yet in notifiedKeys is first posted
 * on its own through a recursive call, and the multi-push notification becomes the group summary.
 * setSingleContent may hand the whole builder to DownloadNotifications when the push carries a
 * file.
 */
package com.cyvirix.android.notifications;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.ui.LaunchActivity;
import com.squareup.picasso.Picasso;

import app.model.push.Account2;
import app.model.push.Channel;
import app.model.push.Channel2;
import app.model.push.Chat;
import app.model.push.Chat2;
import app.model.push.Push;
import app.model.push.PushTarget;

import app.sync.SyncCache;

import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.CrashReporter;
import app.util.ImageUtils;
import app.util.IntentFactory;
import app.util.Logger;
import app.util.Prefs;
import app.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

final public class NotificationPoster {
    /**
     * Idens of pushes already posted as separate child notifications by the loop in
     * postNotification; a concurrent set because notifications can be posted from more than one
     * thread, and nothing in postNotification removes entries.
     */
    final static Set<String> notifiedKeys = new ConcurrentSkipListSet<>();

    /**
     * pushes must be non-empty, since pushes.get(0) stands for the whole group throughout. A false
     * shouldChirp makes reposts of the same id silent; notifiedPushBox only matters for a single
     * push from a channel-like target, where it makes the notification a group summary.
     */
    static void postNotification(String groupKey, List<Push> pushes, boolean shouldChirp, boolean notifiedPushBox) {
        NotificationCompat.Builder builder = createBuilder()
                .setOnlyAlertOnce(!shouldChirp)
                .setCategory("msg")
                .setDeleteIntent(NotificationDismissedReceiver.createDismissPendingIntent(groupKey));

        if (Prefs.getBoolean("notifications_vibrate"))
            builder.setDefaults(Notification.DEFAULT_VIBRATE);

        // Send the apply ringtone call, so the builder supports the ringtone if available
        applyRingtone(builder);

        // Set sender's photo and name
        setSenderInfo(builder, pushes.get(0));

        // Target comes from the sync cache by the first push's sender and may be null, which falls
        // through to the "me" channel.
        PushTarget target = SyncCache.findSyncable(pushes.get(0).getSender());
        boolean isChannel = target instanceof Channel2;

        // Channel2, Channel and Chat2 share one channel; the same three-way test is repeated below
        // to decide grouping.
        if (isChannel || target instanceof Channel || target instanceof Chat2) {
            builder.setChannelId("channels2");
        } else if (target instanceof Chat) {
            builder.setChannelId("friends");
        } else {
            builder.setChannelId("me");
        }

        // Show the time of the first push
        builder.setWhen(pushes.get(0).createdMillis);

        if (pushes.size() > 1) {
            if (isChannel || target instanceof Channel || target instanceof Chat2) {
                for (Push push : pushes) {
                    // Skips idens that already have a child notification, so a later call for a
                    // grown group does not repost earlier pushes.
                    if (notifiedKeys.contains(push.iden)) continue;

                    List<Push> commingPush = new ArrayList<>();
                    commingPush.add(push);

                    // The one-element list takes the single-push branch: shouldChirp false keeps
                    // the child from alerting again, and notifiedPushBox false keeps it from
                    // becoming a summary. Its id is Objects.hash(push.iden), separate from the
                    // summary's Objects.hash(groupKey).
                    postNotification(push.iden, commingPush, false, false);

                    notifiedKeys.add(push.iden);
                }
            }

            setInboxStyle(groupKey, pushes, builder);

            if (isChannel || target instanceof Channel || target instanceof Chat2) {
                // The summary joins group groupKey. The children join Notifier.getGroupKey of
                // their push, which equals groupKey when Notifier supplied it.
                builder.setGroup(groupKey);
                builder.setGroupSummary(true);
            }

        } else { // If only got one notification
            setSingleContent(groupKey, pushes.get(0), builder);

            if (isChannel || target instanceof Channel || target instanceof Chat2) {
                builder.setGroup(Notifier.getGroupKey(pushes.get(0)));

                if (notifiedPushBox) {
                    builder.setGroupSummary(true);
                }
            }
        }

        try {
            // Objects.hash(groupKey) equals 31 + groupKey.hashCode(), so reposting a group
            // replaces its earlier notification, and Notifier cancels with the same hash.
            AndroidUtils.getNotificationManager().notify(
                    Objects.hash(groupKey),
                    builder.build()
            );
        } catch (Exception e) {
            // Only an exception whose message is exactly this string is dropped silently;
            // everything else is reported. Nothing is rethrown, so the caller's catch only sees
            // exceptions raised before this point.
            if ("bad array lengths".equals(e.getMessage())) {
                return;
            }

            CrashReporter.reportException(e);
        }
    }

    public static NotificationCompat.Builder createBuilder() {
        // Resolved through CyvirixApplication.instance, which must already be set before any
        // builder is created.
        final int black = CyvirixApplication.instance.getResources().getColor(R.color.midgreen);

        // Created with an empty channel id; postNotification then sets the real channel with
        // setChannelId.
        return new NotificationCompat.Builder(CyvirixApplication.instance, "")
                .setSmallIcon(R.drawable.ic_cyvirix_white)
                .setAutoCancel(true)
                .setColor(black)
                .setLights(Color.parseColor("#11aa00"), 1500, 1000);
    }

    /**
     * Creates an intent object representing the app screen the user will be directed to upon clicking
     * various parts of the notification
     */
    static Intent createLaunchIntent(Push push) {
        // Built on the application context rather than an activity, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(CyvirixApplication.instance, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Incoming pushes open the sender's stream; every other direction opens the account's own
        // stream.
        if (push.direction == Push.Direction.INCOMING) {
            intent.putExtra("stream_key", push.getSender());
        } else {
            intent.putExtra("stream_key", Account2.INSTANCE.getKey());
        }

        return intent;
    }

    /**
     * Joins the non-empty strings, each followed by three spaces. Only index 0 is wrapped in
     * strong and parsed as HTML, so an empty first argument leaves no bold part. Example: ("Hi",
     * null, "note", "") yields bold "Hi", three spaces, "note", three spaces.
     */
    private static CharSequence buildSpannedText(String... things) {
        CharSequence spanned = "";

        for (int i = 0; i < things.length ; i++) {
            String thing = things[i];

            if (TextUtils.isEmpty(thing)) {
                continue;
            }

            spanned = TextUtils.concat(
                    (i == 0 ? TextUtils.concat(spanned, Html.fromHtml("<strong>" + thing + "</strong>")) :
                            TextUtils.concat(spanned, thing)),
                    "   "
            );
        }

        return spanned;
    }

    private static void setSingleContent(String groupKey, Push push, NotificationCompat.Builder builder) {
        Intent tapIntent;
        PushTarget target = SyncCache.findSyncable(push.getSender());
        // The title falls back to the target's name when the push has none; the body takes body,
        // then url, then fileName.
        String title = StringUtils.firstNonEmpty(
                push.title,
                (target != null ? target.getName() : ""));
        String body = StringUtils.firstNonEmpty(
                push.body,
                push.url,
                push.fileName
        );

        // With a cached file, the choice between the two DownloadNotifications paths depends on
        // whether some app can open it. An uncached file downloads on its own only for a self push
        // from this device or a push with an "approved_" flag, unless a "canceled_" flag is set.
        if (!TextUtils.isEmpty(push.fileUrl)) {
            if (push.getCachedFile() != null) {
                boolean fileIsResolvable = AndroidUtils.isIntentResolvable(IntentFactory.createOpenFileIntent(push.getCachedFile(), push.fileType));

                if (fileIsResolvable) {
                    DownloadNotifications.showDownloadedNotification(groupKey, push, builder);
                    return; // short circuit. The notification is handled totally by [showDownloadedNotification]
                } else {
                    DownloadNotifications.showDownloadedFile(push, builder);
                    return; // short circuit. The notification is handled totally by [showDownloadedFile]
                }

            } else if ((push.direction == Push.Direction.SELF && push.sourceDeviceIden.equals(AccountUtil.getDeviceIden())) ||
                    Prefs.getBoolean("approved_" + push.iden)) {

                // If the file is not cached already, and we don't really have to ask for download
                // permission, then go ahead and download it.
                if (Prefs.getBoolean("canceled_" + push.iden)) {
                    DownloadNotifications.showPendingDownload(push, builder);
                    return; // short circuit. The notification is handled totally by [showPendingDownload]
                } else {
                    DownloadNotifications.startDownload(groupKey, push, builder);
                    return; // short circuit. The notification is handled totally by [startDownload]
                }
            } else if (Prefs.getBoolean("canceled_" + push.iden)) {
                DownloadNotifications.showPendingDownload(push, builder);
                return; // short circuit. The notification is handled totally by [showPendingDownload]
            } else {
                // An uncached, unapproved file that was not canceled gets a plain notification
                // that opens the app.
                tapIntent = createLaunchIntent(push);
            }
        } else {
            if (!TextUtils.isEmpty(push.url)) {
                // A push with a url and no file opens the url directly on tap.
                tapIntent = IntentFactory.createUrlIntent(push.url);
            } else {
                tapIntent = createLaunchIntent(push);
            }
        }

        builder.setContentIntent(NotificationTappedActivity.createTapPendingIntent(groupKey, tapIntent))
                .setContentTitle(title).setContentText(body);

        if (push.direction == Push.Direction.SELF) {
            // Self pushes show their full content on the lock screen.
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }


        // Set big picture for notification
        NotificationCompat.Style style = null;

        if (!TextUtils.isEmpty(push.imageUrl)) {
            Bitmap bitmap = null;
            try {
                // Picasso's get() loads synchronously and throws on the main thread, so this path
                // must run on a background thread. Any failure leaves bitmap null, which falls
                // back to big text.
                bitmap = Picasso.get().load(ImageUtils.getImagePreviewUrl(push.imageUrl)).get();
            } catch (Exception ignored) {}

            if (bitmap != null) {
                style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
            } else {
                style = new NotificationCompat.BigTextStyle().bigText(body);
            }
        } else {
            style = new NotificationCompat.BigTextStyle().bigText(body);
        }

        builder.setStyle(style);

        // Passed to each action helper, so actions are tied to the push iden rather than the
        // group.
        int pushId = Objects.hash(push.iden);

        if (push.direction == Push.Direction.SELF) {
            // Self-pushed items only have copy and share actions
            if (TextUtils.isEmpty(push.fileUrl)) {
                // Don't add the copy action for file
                NotificationActions.addCopyAction(builder, push.getDisplayText(), pushId);
            }
            NotificationActions.addShareAction(builder, push.createShareIntent(), pushId);

        } else if (push.direction == Push.Direction.INCOMING) {
            // An incoming push with neither a channel nor a target device is a direct message, so
            // it gets a reply action to senderEmail; other incoming pushes get copy and share.
            if(TextUtils.isEmpty(push.channelIden) && TextUtils.isEmpty(push.targetDeviceIden)) {
                NotificationActions.addReplyAction(builder, push.senderEmail);

            } else {
                if (TextUtils.isEmpty(push.fileUrl)) { // no copy action for a file
                    NotificationActions.addCopyAction(builder, push.getDisplayText(), pushId);
                }
                NotificationActions.addShareAction(builder, push.createShareIntent(), pushId);
            }
        }
    }

    /**
     * Failures here are swallowed so that a missing photo does not stop the notification:
     * IOExceptions from the image load are only logged, and anything else is reported.
     */
    private static void setSenderInfo(NotificationCompat.Builder builder, Push push) {
        try {
            PushTarget target = SyncCache.findSyncable(push.getSender());

            if (target != null) {
                // Set sender's photo
                if (!TextUtils.isEmpty(target.getImageUrl())) {
                    // Loaded synchronously and resized to the notification icon dimension before
                    // being set.
                    builder.setLargeIcon(Picasso
                            .get()
                            .load(target.getImageUrl())
                            .resizeDimen(R.dimen.notification_icon_width_height, R.dimen.notification_icon_width_height)
                            .get()
                    );
                }

                // Set sender's name
                if (!TextUtils.isEmpty(target.getName())) {
                    builder.setContentInfo(target.getName());
                }

            } else if (!TextUtils.isEmpty(push.senderEmail)) {
                builder.setContentInfo(push.senderEmail);
            }

        } catch (Exception e) {
            if (e instanceof IOException) {
                Logger.logInfo(Log.getStackTraceString(e));
            } else {
                CrashReporter.reportException(e);
            }
        }
    }

    public static void applyRingtone(NotificationCompat.Builder builder) {
        int sdkVersion = Build.VERSION.SDK_INT;

        // Since android O, the sound of notification is put in the notification channel object
        if (sdkVersion >= Build.VERSION_CODES.O) {
            return;
        }

        Uri uri = null;
        String ringtoneString = Prefs.getString("notification_tone_uri");

        if (!TextUtils.isEmpty(ringtoneString)) {
            if (ringtoneString.equals("silent")) {
                return; // if user choose silent, we don't do anything for builder. => silent
            }

            if (sdkVersion >= Build.VERSION_CODES.N && ringtoneString.startsWith("file://")) {
                // From Android N on, "file://" sound URIs are skipped
                return;
            }

            uri = Uri.parse(ringtoneString);
        } else {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // Guards setSound in case the default URI lookup returns null.
        if (uri != null) {
            builder.setSound(uri);
        }
    }

    // Shows up to eight pushes of the current notification group, each as its own line of an
    // InboxStyle notification. Is used whenever there are multiple pushes for the current notification group
    private static void setInboxStyle(String groupKey, List<Push> pushes, NotificationCompat.Builder builder) {
        Resources resources = CyvirixApplication.instance.getResources();
        int size = pushes.size();

        // The quantity string is picked by count and then formatted with it; 3 pushes give the
        // plural form for 3 filled with 3.
        String title = String.format(resources.getQuantityString(R.plurals.label_number_new_pushes, size), size);
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        CharSequence longestLine = null;

        // For an incoming direct message whose chat is cached, the expanded title becomes the
        // contact's display name.
        if (pushes.get(0).direction == Push.Direction.INCOMING &&
                TextUtils.isEmpty(pushes.get(0).channelIden) &&
                TextUtils.isEmpty(pushes.get(0).targetDeviceIden)) {
            Chat chat = SyncCache.chats.getByKey(pushes.get(0).senderEmail);
            if (chat != null) {
                style.setBigContentTitle(chat.contact.displayName);
            }
        }

        // For conversation messages, list the lines in reverse order
        if (TextUtils.isEmpty(pushes.get(0).channelIden) && TextUtils.isEmpty(pushes.get(0).targetDeviceIden)) {
            for (int i = Math.min(pushes.size() - 1, 7); i >= 0; i--) {
                Push push = pushes.get(i);
                CharSequence spannedText = buildSpannedText(push.title, push.fileName, push.body, push.url);
                style.addLine(spannedText);

                // The collapsed text is always the line for pushes.get(0), whichever branch runs.
                if (i == 0) {
                    longestLine = spannedText;
                }
            }
            // Added for any group without a channel or target device, whatever the direction.
            NotificationActions.addReplyAction(builder, pushes.get(0).senderEmail);

        } else {
            // Other groups list the first up to eight pushes in list order.
            for (int i = 0; i < Math.min(pushes.size(), 8); i++) {
                Push push = pushes.get(i);
                CharSequence spannedText = buildSpannedText(push.title, push.fileName, push.body, push.url);
                style.addLine(spannedText);

                if (i == 0) {
                    longestLine = spannedText;
                }
            }
        }

        // A tap opens the stream of the first push, the same target for every line.
        builder.setContentIntent(NotificationTappedActivity.createTapPendingIntent(groupKey, createLaunchIntent(pushes.get(0))))
                .setContentTitle(title)
                .setContentText(longestLine)
                .setStyle(style);
    }

}
