/*
 * Shows a short-lived undo notification for a group and schedules the real action five seconds
 * later. createShowUndoIntent packs the group key, open intent, name and image URL into a service
 * PendingIntent. handleIntent unpacks them, posts a notification whose tap goes to UndoReceiver,
 * then sets an alarm that fires DoReceiver's pending intent. Both pending intents are built from
 * the same group key and open intent, which is what lets UndoReceiver rebuild and cancel the
 * alarm.
 */
package com.cyvirix.android.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.util.ThumbnailUtils;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.util.AndroidConstants;
import app.util.AndroidUtils;
import com.cyvirix.substruct.util.DataUtils;
import com.cyvirix.substruct.util.Strings;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ShowUndoService extends BaseIntentService {

    public static final String imageUrlExtra = AndroidConstants.extraKey("image_url");
    public static final String nameExtra = AndroidConstants.extraKey("name");

    public ShowUndoService() {
        super("ShowUndoService");
    }

    @Override
    protected final void handleIntent(Intent intent) throws IOException {
        // These extra keys must match the ones written in createShowUndoIntent.
        String groupKey = intent.getStringExtra(Intent.EXTRA_TEXT);
        Intent openIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String name = intent.getStringExtra(ShowUndoService.nameExtra);
        String imageUrl = intent.getStringExtra(ShowUndoService.imageUrlExtra);

        PendingIntent undo = UndoReceiver.createUndoIntent(groupKey, openIntent);
        String text = String.format(CyvirixApplication.instance.getString(R.string.undo_notification_text), name);

        NotificationCompat.Builder builder = NotificationPoster.createBuilder()
                .setAutoCancel(true)
                .setContentIntent(undo)
                .setContentTitle(text)
                .setContentText(CyvirixApplication.instance.getString(R.string.undo_notification_tap_to_cancel));

        if (!Strings.isEmpty(imageUrl)) {
            Uri thumbnailUri = ThumbnailUtils.toThumbnailUri(imageUrl);

            // Picasso's get() loads the icon synchronously and throws IOException on failure. That
            // exception leaves handleIntent before the notification is posted or the alarm is set.
            builder.setLargeIcon(Picasso.get()
                    .load(thumbnailUri)
                    .resizeDimen(R.dimen.notification_large_icon_size, R.dimen.notification_large_icon_size)
                    .get());
        }

        // The notification id is the group key's hash, so a later undo notification for the same
        // group replaces this one.
        AndroidUtils.getNotificationManager().notify(DataUtils.computeHash(groupKey), builder.build());

        PendingIntent broadcast = DoReceiver.createPendingIntent(groupKey, openIntent);
        long time = System.currentTimeMillis() + 5000;

        // From API 19 onward, set may be deferred by the system, so setExact is used to keep the
        // five-second delay.
        if (Build.VERSION.SDK_INT >= 19) {
            AndroidUtils.getAlarmManager().setExact(AlarmManager.RTC, time, broadcast);
        } else {
            AndroidUtils.getAlarmManager().set(AlarmManager.RTC, time, broadcast);
        }
    }

    public static PendingIntent createShowUndoIntent(String groupKey, String name, String imageUrl, Intent openIntent) {
        Intent msgIntent = new Intent(CyvirixApplication.instance, ShowUndoService.class);
        msgIntent.putExtra(Intent.EXTRA_INTENT, openIntent);
        msgIntent.putExtra(Intent.EXTRA_TEXT, groupKey);
        msgIntent.putExtra(ShowUndoService.nameExtra, name);
        msgIntent.putExtra(ShowUndoService.imageUrlExtra, imageUrl);

        // The request code is the group key's hash, and FLAG_UPDATE_CURRENT keeps one pending
        // intent per group while refreshing its extras.
        return PendingIntent.getService(CyvirixApplication.instance, DataUtils.computeHash(groupKey), msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
