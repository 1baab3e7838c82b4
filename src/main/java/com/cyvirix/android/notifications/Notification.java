/*
 * Builds the notification shown for a list of pushes that share one group key. buildNotification
 * first sets the dismiss intent, sound, vibration and colors. It then takes a sender name and
 * large icon from the first push, looked up in the StreamCache subscription, grant or chat caches.
 * A group of more than one push becomes an inbox-style list headed by a message count. A single
 * push goes through setupSinglePush, which either hands file pushes to applyFileNotification or
 * adds an expanded style and share, copy or unsubscribe buttons. groupedPush must be non-empty,
 * since the first element is read without a check.
 */
package com.cyvirix.android.notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.cyvirix.android.CyviRixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushDirection;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.models.streams.Chat;
import com.cyvirix.android.models.streams.Grant;
import com.cyvirix.android.models.streams.Me;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.models.streams.Subscription;
import com.cyvirix.android.sync.StreamCache;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.android.util.ThumbnailUtils;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.track.Errors;
import com.cyvirix.substruct.util.DataUtils;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.Strings;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

class Notification {
    static android.app.Notification buildNotification(String groupKey, List<Push> groupedPush, boolean hasNew) {
        PendingIntent dismissIntent = NotificationDismissedService.createDismissIntent(groupKey);
        Resources resources = CyviRixApplication.context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.context)
                .a()
                .c()
                .e(resources.getColor(R.color.primary))
                .a(!hasNew);

        // Stores the group's dismiss intent in deleteIntent, so dismissing the notification
        // reaches NotificationDismissedService with this group key.
        builder.B.deleteIntent = dismissIntent;

        String soundUri = KV.notificationSound.get();
        Uri sound = null;

        // There are three sound cases. With no stored preference the system default notification
        // ringtone is used, if the device has one. The stored value "silent" means no sound. Any
        // other value is parsed as a Uri, for example a ringtone Uri the user picked.
        if (soundUri != null) {
            if (!soundUri.equals("silent"))
                sound = Uri.parse(soundUri);
        } else {
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (defaultUri != null)
                sound = defaultUri;
        }

        if (sound != null) {
            builder.B.sound = sound;
            // -1 is the platform's default stream type, so the sound plays on whatever stream the
            // system picks for notifications.
            builder.B.audioStreamType = -1;
        }

        if (KV.vibrate.get()) {
            builder.c(android.app.Notification.DEFAULT_VIBRATE);
        }

        builder.b(Color.parseColor("#11aa00"));

        // The name and icon come only from the first push. Checks run in order: a channel push
        // wins over a client push, and the chat cache is consulted only when the sender differs
        // from the owner. A push the owner sent to themselves leaves name and icon null.
        Push push = groupedPush.get(0);
        String largeIcon = null;
        String name = null;

        try {
            if (!Strings.isEmpty(push.channelIden)) {
                Subscription subscription = StreamCache.subscriptionsCache.findCachedStream(push.channelIden);

                if (subscription != null) {
                    name = subscription.channel.name;
                    largeIcon = subscription.channel.imageUrl;
                }
            } else if (!Strings.isEmpty(push.clientIden)) {
                Grant grant = StreamCache.grantsCache.findCachedStream(push.clientIden);

                if (grant != null) {
                    name = grant.client.name;
                    largeIcon = grant.client.imageUrl;
                }
            } else if (!push.ownerIden.equals(push.senderIden)) {
                Chat chat = StreamCache.chatsCache.findCachedStream(push.senderEmailNormalized);

                if (chat != null) {
                    name = chat.getName();
                    largeIcon = chat.contact.imageUrl;
                } else {
                    // If the sender is not in the chat cache, the normalized email is shown as the
                    // name, with no icon.
                    name = push.senderEmailNormalized;
                }
            }

            if (!Strings.isEmpty(largeIcon)) {
                Uri thumbnailUri = ThumbnailUtils.toThumbnailUri(largeIcon);

                // The icon is loaded from a thumbnail Uri derived from the image URL and sized to
                // notification_large_icon_size in both dimensions.
                builder.g = Picasso.with(BaseApplication.context)
                        .load(thumbnailUri)
                        .a(R.dimen.notification_large_icon_size, R.dimen.notification_large_icon_size)
                        .f();
            }

            if (!Strings.isEmpty(name)) {
                builder.c(name);
            }
        } catch (Exception e) {
            // IOExceptions, such as from the icon load, are only printed; anything else is
            // reported through Errors. Either way the notification is still built, just without
            // the name or icon that failed.
            if (e instanceof IOException) {
                e.printStackTrace();
            } else {
                Errors.reportThrowable(e);
            }
        }

        // Grouped case: tapping opens LaunchActivity on the first push's stream, wrapped by
        // NotificationTappedReceiver with the group key. FLAG_ACTIVITY_NEW_TASK is needed because
        // the activity is started from an application context.
        if (groupedPush.size() > 1) {
            Intent intent = new Intent(BaseApplication.context, LaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(LaunchActivity.streamKeyExtra, Notifier.getGroupKey(groupedPush.get(0)));

            PendingIntent openIntent = NotificationTappedReceiver.createTappedIntent(groupKey, intent);
            int unreadCount = groupedPush.size();
            // The plural resource picks the wording for the count, and the count is then formatted
            // in. For example, three pushes select the "other" plural form with 3 filled in.
            String title = String.format(resources.getQuantityString(R.plurals.message_count, unreadCount), unreadCount);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            CharSequence summary = null;

            // Each push becomes one inbox line. Only FILE, LINK and NOTE are handled. Any other
            // type throws IllegalStateException, which is outside the try block and so reaches the
            // caller.
            for (int i = 0; i < groupedPush.size(); i++) {
                Push groupPush = groupedPush.get(i);
                CharSequence line = null;

                if (groupPush.type == PushType.FILE) {
                    line = formatParts(groupPush.title, groupPush.fileName, groupPush.body);
                } else if (groupPush.type == PushType.LINK) {
                    line = formatParts(groupPush.title, groupPush.body, groupPush.url);
                } else if (groupPush.type == PushType.NOTE) {
                    line = formatParts(groupPush.title, groupPush.body);
                } else {
                    throw new IllegalStateException("Shouldn't be here");
                }

                inboxStyle.b(line);

                // The first push's line is also used as the collapsed summary text.
                if (i == 0) {
                    summary = line;
                }
            }

            inboxStyle.a("");

            builder = builder.a(openIntent)
                    .a((CharSequence) title)
                    .b(summary)
                    .setStyle(inboxStyle);

            // On API 16 and up, an unsubscribe button is added only when the first push belongs to
            // a channel whose subscription is still cached.
            if (Build.VERSION.SDK_INT >= 16) {
                Push first = groupedPush.get(0);

                if (first.hasChannel()) {
                    Subscription subscription = StreamCache.subscriptionsCache.findCachedStream(first.channelIden);

                    if (subscription != null) {
                        ButtonHelper.addUnsubscribeButton(builder, subscription);
                    }
                }
            }
        } else {
            Push pushToSetup = groupedPush.get(0);

            builder = setupSinglePush(groupKey, pushToSetup, builder);
        }

        return builder.d();
    }

    /**
     * Sets up a lone push. By default a tap opens LaunchActivity: incoming pushes go to their
     * group's stream, and all others go to the "me" stream.
     */
    private static NotificationCompat.Builder setupSinglePush(String groupKey, Push push, final NotificationCompat.Builder builder) {
        Intent intent = new Intent(BaseApplication.context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (push.isIncoming()) {
            intent.putExtra(LaunchActivity.streamKeyExtra, Notifier.getGroupKey(push));
        } else {
            new Me();
            intent.putExtra(LaunchActivity.streamKeyExtra, "me");
        }

        // File pushes the owner sent to themselves always go to applyFileNotification. Other file
        // pushes go there only once a local file Uri exists or an "approved_" flag is stored for
        // the push iden. These early returns skip the style and buttons below. Link pushes replace
        // the tap intent with the push's own open intent.
        if (push.direction == PushDirection.SELF) {
            if (push.type == PushType.FILE) {
                return applyFileNotification(push, builder);
            } else if (push.type == PushType.LINK) {
                intent = push.getOpenIntent();
            }
        } else {
            if (push.type == PushType.LINK) {
                intent = push.getOpenIntent();
            } else if (push.type == PushType.FILE) {
                if (push.getFileUri() != null || KV.getBoolean("approved_" + push.iden)) {
                    return applyFileNotification(push, builder);
                }
            }
        }

        PendingIntent openIntent = NotificationTappedReceiver.createTappedIntent(groupKey, intent);
        Stream stream = null;

        // The stream is looked up only for incoming pushes, with the same channel, then client,
        // then chat precedence as buildNotification.
        if (push.direction == PushDirection.INCOMING) {
            if (!Strings.isEmpty(push.channelIden)) {
                stream = StreamCache.subscriptionsCache.findCachedStream(push.channelIden);
            } else if (!Strings.isEmpty(push.clientIden)) {
                stream = StreamCache.grantsCache.findCachedStream(push.clientIden);
            } else {
                stream = StreamCache.chatsCache.findCachedStream(push.senderEmailNormalized);
            }
        }

        // The title is the push title, else the stream name, else a generic title for the push
        // type. The subject is the first non-empty of body, url and fileName.
        String title = Strings.firstNonEmpty(push.title, stream != null ? stream.getName() : getPushTitle(push));
        String subject = Strings.firstNonEmpty(push.body, push.url, push.fileName);
        String ticker = title + " " + subject;
        // The ticker is capped at 80 characters. For example, a 50-character title, a space and a
        // 40-character subject make 91 characters, and the last 11 are dropped.
        ticker = ticker.substring(0, Math.min(80, ticker.length()));

        // isPublic is false only when the owner is both sender and receiver and the push has no
        // channel or client.
        boolean isPublic = push.hasChannel()
                || push.hasClient()
                || !push.ownerIden.equals(push.receiverIden)
                || !push.ownerIden.equals(push.senderIden);
        // isChat holds for a push from someone else to the owner that has no channel or client.
        // Such pushes are tagged "msg", channel or client pushes are tagged "recommendation", and
        // all others get no tag.
        boolean isChat = push.ownerIden.equals(push.receiverIden)
                && !push.ownerIden.equals(push.senderIden)
                && !push.hasClient()
                && !push.hasChannel();

        builder.a(openIntent)
                .a((CharSequence) title)
                .b(subject)
                .d(ticker);

        if (!isPublic) {
            builder.d(1);
        }

        if (isChat) {
            builder.a("msg");
        } else if (push.hasChannel() || push.hasClient()) {
            builder.a("recommendation");
        }

        if (Build.VERSION.SDK_INT >= 16) {
            NotificationCompat.Style style;

            if (push.type == PushType.FILE) {
                String thumbnailUrl = push.thumbnailUrl;
                Bitmap thumbnail = null;

                // A failed or empty thumbnail load is ignored, and the notification falls back to
                // BigTextStyle with the subject.
                if (!Strings.isEmpty(thumbnailUrl)) {
                    try {
                        thumbnail = Picasso.with(BaseApplication.context)
                                .load(thumbnailUrl)
                                .f();
                    } catch (Exception e) {
                    }
                }

                if (thumbnail != null) {
                    style = new NotificationCompat.BigPictureStyle()
                            .a(thumbnail);
                } else {
                    style = new NotificationCompat.BigTextStyle().c(subject);
                }
            } else {
                style = new NotificationCompat.BigTextStyle().c(subject);
            }

            if (push.isIncoming()) {
                try {
                    // setSummaryText is looked up on the style's runtime class, so the same code
                    // works for either style. Only incoming pushes get a blank summary, and any
                    // failure leaves the style unchanged.
                    Method method = style.getClass().getMethod("setSummaryText", CharSequence.class);
                    method.invoke(style, "");
                } catch (Exception e) {
                }
            }

            builder.setStyle(style);

            if (push.hasChannel()) {
                Subscription subscription = StreamCache.subscriptionsCache.findCachedStream(push.channelIden);

                if (subscription != null) {
                    ButtonHelper.addUnsubscribeButton(builder, subscription);
                }
            }

            // The id is a hash of the push iden, passed to each button so its intents belong to
            // this push's notification.
            int notificationId = DataUtils.computeHash(push.iden);

            // File pushes get a share button. Links get a copy button for the URL unless they come
            // from a channel, plus share. Notes get a copy button for the display text unless they
            // come from a channel, plus share.
            if (push.type == PushType.FILE) {
                ButtonHelper.addShareButton(builder, push.getShareIntent(), notificationId);
            } else if (push.type == PushType.LINK) {
                if (!push.hasChannel()) {
                    ButtonHelper.addCopyButton(builder, push.url, notificationId);
                }

                ButtonHelper.addShareButton(builder, push.getShareIntent(), notificationId);
            } else {
                if (!push.hasChannel()) {
                    ButtonHelper.addCopyButton(builder, push.getDisplayText(), notificationId);
                }

                ButtonHelper.addShareButton(builder, push.getShareIntent(), notificationId);
            }
        }

        return builder;
    }

    /**
     * With a local file Uri, the notification shows the image when the push can be opened and
     * shows text otherwise. Without one, it asks for download approval if the push is incoming and
     * not yet approved, or if a "canceled_" flag exists. In every other case it shows the download
     * notification.
     */
    private static NotificationCompat.Builder applyFileNotification(Push push, NotificationCompat.Builder builder) {
        if (push.getFileUri() != null) {
            if (push.canOpen()) {
                FileNotifications.showImageNotification(push, builder);
            } else {
                FileNotifications.showTextNotification(push, builder);
            }
        } else if ((push.isIncoming() && !KV.getBoolean("approved_" + push.iden)) || KV.getBoolean("canceled_" + push.iden)) {
            FileNotifications.showApproveDownload(push, builder);
        } else {
            FileNotifications.showDownloadNotification(push, builder);
        }

        return builder;
    }

    /**
     * Maps the push type to a generic title string. Any type other than NOTE, LINK or FILE returns
     * an empty string.
     */
    private static String getPushTitle(Push push) {
        int resId = 0;
        Resources resources = BaseApplication.context.getResources();

        switch (push.type) {
            case NOTE:
                resId = R.string.text_capitalized;
                break;
            case LINK:
                resId = R.string.checkin_title;
                break;
            case FILE:
                resId = R.string.file_capitalized;
                break;
        }

        return resId != 0 ? resources.getString(resId) : "";
    }

    /**
     * Empty parts are skipped. Only index 0 is HTML-escaped and bolded, so when the title is empty
     * no part is bold. Each kept part is followed by three spaces. For example, ("Hi", null,
     * "x.pdf") gives bold "Hi", three spaces, "x.pdf" and three trailing spaces.
     */
    private static CharSequence formatParts(String... parts) {
        CharSequence result = "";

        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];

            if (!Strings.isEmpty(part)) {
                if (i == 0) {
                    result = TextUtils.concat(result, Html.fromHtml("<strong>" + TextUtils.htmlEncode(part) + "</strong>"));
                    result = TextUtils.concat(result, "   ");
                } else {
                    result = TextUtils.concat(result, part);
                    result = TextUtils.concat(result, "   ");
                }
            }
        }

        return result;
    }
}
