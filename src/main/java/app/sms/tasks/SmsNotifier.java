/*
 * Handles an SMS-change push: it clears both cached thread lists and posts an SmsNotifierCallback
 * event. Then, unless the ignore_synced_sms_notifications setting is on, it notifies about the
 * first entry of the push's notifications array. That notification belongs to the sending device's
 * thread and is skipped while the thread is open. It opens the thread when tapped, reports
 * dismissal through its own pending intent, and may carry an image fetched synchronously through
 * Picasso.
 */
package app.sms.tasks;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.fragments.ThreadListLoader;
import app.model.push.Device;
import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.BaseEvent;
import app.util.CircleTransformation;
import app.util.Events;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.PendingIntents;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.NotificationPoster;
import com.cyvirix.android.sms.SmsNotificationDismissedService;
import com.cyvirix.android.ui.ThreadFragment;
import com.cyvirix.android.ui.ThreadLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* SMS notification handler */
public class SmsNotifier {
    /**
     * Every SMS notification is posted under this one id, so each new one replaces whatever SMS
     * notification is showing.
     */
    private static final int HASH_NOTIFICATION_ID = 11;

    /* Key of an SMS thread within a device's stream */
    public static String getThreadKey(String iden, String thread_id) {
        // For iden "abc" and thread_id "7" this yields "abc_thread_7", which is compared with
        // ThreadFragment.currentThreadKey and hashed into the request code.
        return iden + "_thread_" + thread_id;
    }

    /* Post thread notification */
    private static void notifyThread(Device device, JSONObject notification) throws JSONException {
        // A missing thread_id, title or body makes getString throw JSONException, and no
        // notification is posted; image_url is optional.
        String threadId = notification.getString("thread_id");
        String title = notification.getString("title");
        String body = notification.getString("body");
        String imageUrl = notification.optString("image_url");
        String key = SmsNotifier.getThreadKey(device.iden, threadId);

        // The match uses the full device-plus-thread key, so the same thread id from another
        // device still notifies.
        if (key.equals(ThreadFragment.currentThreadKey)) {
            Logger.logDebug("SMS thread open, not notifying");
            return;
        }

        Intent intent = new Intent("com.cyvirix.android.VIEW_SMS");
        intent.putExtra("stream_key", device.iden);
        intent.putExtra("thread_id", threadId);

        // Request code Objects.hash(key) gives different threads separate PendingIntents, while
        // FLAG_UPDATE_CURRENT refreshes the extras when the same thread notifies again.
        PendingIntent pendingIntent = PendingIntents.createActivity(CyvirixApplication.instance, Objects.hash(key), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deleteIntent = SmsNotificationDismissedService.createPendingIntent(device.iden, threadId);

        String label = CyvirixApplication.instance.getString(R.string.label_sms);

        NotificationCompat.Builder notificationBuilder = NotificationPoster.createBuilder()
                .setContentTitle(title)
                .setContentText(body)
                .setContentInfo(label + ", " + device.getName())
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deleteIntent)
                .setChannelId("default");

        NotificationCompat.BigTextStyle messageStyle = new NotificationCompat.BigTextStyle().bigText(body);
        messageStyle.setSummaryText("");
        notificationBuilder.setStyle(messageStyle);

        // Any failure while loading is swallowed, including Picasso's get() refusing to run on the
        // main thread, and the notification is posted without a large icon.
        if (!TextUtils.isEmpty(imageUrl)) {
            Bitmap image = null;
            try {
                List transforms = new ArrayList<>();
                transforms.add(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Resources resources = CyvirixApplication.instance.getResources();
                        int largeIconHeight = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
                        int largeIconWidth = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                        Bitmap newBitmap = Bitmap.createScaledBitmap(source, largeIconWidth, largeIconHeight, true);
                        // createScaledBitmap returns the source itself when it already has the
                        // target size, so recycling only a distinct source avoids freeing the
                        // returned bitmap.
                        if (newBitmap != source) {
                            source.recycle();
                        }

                        return newBitmap;
                    }

                    @Override
                    public String key() {
                        return "large_icon";
                    }
                });
                // Transformations run in list order, so CircleTransformation receives the already
                // scaled bitmap.
                transforms.add(new CircleTransformation());
                image = Picasso.get()
                        .load(ImageUtils.getImagePreviewUrl(imageUrl))
                        .transform(transforms)
                        .get();
            } catch (Exception e) {
                // Ignore.
            }

            if (image != null) {
                notificationBuilder.setLargeIcon(image);
            }
        }

        NotificationPoster.applyRingtone(notificationBuilder);
        AndroidUtils.getNotificationManager().notify(HASH_NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Caches are cleared and the event posted before the setting check, so listeners refresh even
     * when notifications are suppressed. Malformed JSON or a missing source_device_iden throws
     * JSONException.
     */
    public static void onSmsChanged(String push) throws JSONException {
        synchronized (ThreadListLoader.class) {
            ThreadListLoader.threadCache.clear();
        }
        synchronized (ThreadLoader.class) {
            ThreadLoader.threadCache.clear();
        }
        Events.post(new SmsNotifierCallback());
        // Check setting
        if (AccountUtil.UserSettings.getBoolean("ignore_synced_sms_notifications")) return;

        JSONObject json = new JSONObject(push);
        Device device = SyncCache.devices.getByKey(json.getString("source_device_iden"));
        JSONArray smsNotifications = json.optJSONArray("notifications");

        // A null device, an absent array or an empty one posts nothing; entries after the first
        // are ignored.
        if ((device != null) && (smsNotifications != null) && (smsNotifications.length() > 0)) {
            notifyThread(device, smsNotifications.getJSONObject(0));
        }
    }

    public static class SmsNotifierCallback extends BaseEvent {
    }
}
