/*
 * Builds and shows a notification from the JSON string in dataExtra, where title and body are
 * required and url is optional. With a url, tapping opens WebViewActivity on that url; without
 * one, it opens LaunchActivity. Malformed JSON, or a missing title or body, throws JSONException
 * before anything is shown.
 */
package com.cyvirix.android.etc;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import androidx.core.app.NotificationCompat;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.android.ui.WebViewActivity;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a notification described by the JSON passed in the data extra
 */
public class RetentionService extends BaseIntentService {
    public static final String dataExtra = AndroidConstants.extraKey("data");
    
    public RetentionService() {
        super("RetentionService");
    }

    @Override
    protected final void handleIntent(Intent intent) throws JSONException {
        final int color = getApplicationContext().getResources().getColor(R.color.new_accent_50);
        
        String retention_data = intent.getStringExtra(dataExtra);
        JSONObject json = new JSONObject(retention_data);

        String title = json.getString("title");
        String message = json.getString("body");
        // optString yields an empty string when url is absent, and that selects the LaunchActivity
        // branch below.
        String url = json.optString("url");

        Intent notificationIntent;

        if (Strings.isEmpty(url)) {
            notificationIntent = new Intent(this, LaunchActivity.class);
        } else {
            notificationIntent = new Intent(this, WebViewActivity.class);
            notificationIntent.putExtra(WebViewActivity.EXTRA_URL, url);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a later call for the same activity reuses
        // the pending intent and replaces its extras, so the url of the newest notification wins.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "default")
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_cyvirix_white)
                .setOnlyAlertOnce(true)
                .setColor(color)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(3)
                .setLights(Color.parseColor("#11aa00"), 1500, 1000)
                .build();

        // The fixed id 10 makes each new notification from this service replace the previous one
        // instead of stacking.
        AndroidUtils.getNotificationManager().notify(10, notification);
    }
}
