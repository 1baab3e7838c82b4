package com.cyvirix.android.notifications;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cyvirix.android.pushes.provider.PushesContract;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.util.Strings;

import app.util.AndroidUtils;

import org.json.JSONObject;

/**
 * Shows, or shows again, the notification of one push of the pushes provider (extra push_id): its
 * title and text come from the push's data. A tap opens the downloaded file that
 * FileDownloadedService keeps under "push_<id>", else the app. The notification id is the push id
 * truncated to int, as PushChangedService cancels it.
 */
public class NotificationService extends BaseIntentService {
    public NotificationService() {
        super(NotificationService.class.getSimpleName());
    }

    @Override protected void handleIntent(Intent intent) throws Exception {
        long pushId = intent.getLongExtra("push_id", -1);
        Uri push = ContentUris.withAppendedId(PushesContract.Pushes.CONTENT_URI_ID, pushId);
        JSONObject data;
        Cursor c = getContentResolver().query(push, new String[] { PushesContract.Pushes.DATA }, null, null, null);
        try {
            if (!c.moveToFirst())
                return;
            data = new JSONObject(c.getString(0));
        } finally {
            c.close();
        }

        String path = PreferenceManager.getDefaultSharedPreferences(this).getString("push_" + pushId, null);
        Intent open = path != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(path)) : new Intent(this, LaunchActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        android.app.Notification notification = NotificationPoster.createBuilder()
                .setContentTitle(Strings.firstNonEmpty(data.optString("title"), data.optString("name"), data.optString("file_name")))
                .setContentText(Strings.firstNonEmpty(data.optString("body"), data.optString("url"), data.optString("address")))
                .setContentIntent(PendingIntent.getActivity(this, (int) pushId, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        AndroidUtils.getNotificationManager().notify((int) pushId, notification);
        VisibleNotifications.add(pushId);
    }
}
