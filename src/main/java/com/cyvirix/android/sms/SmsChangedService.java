/*
 * Reacts to a synced SMS change by clearing both thread caches and posting an SmsNotifierCallback
 * event. Unless the user setting ignore_synced_sms_notifications is on, it then builds a
 * notification from the first entry of the "notifications" array in the JSON passed as EXTRA_TEXT.
 * The JSON must name a known source device, and nothing is shown while that thread's key equals
 * ThreadFragment.currentThreadKey. Tapping opens the thread through a VIEW_SMS intent; dismissing
 * goes through SmsNotificationDismissedService.
 */
package com.cyvirix.android.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.base.BaseIntentService;
import app.sync.SyncCache;
import app.model.push.Device;
import app.util.Events;
import com.squareup.picasso.Picasso;
import com.cyvirix.android.util.ImageTransform;
import app.util.AccountUtil.UserSettings;
import app.util.CircleTransformation;
import app.util.PendingIntents;
import com.cyvirix.substruct.util.L;
import com.cyvirix.android.notifications.NotificationPoster;
import app.fragments.ThreadListLoader;
import app.sms.tasks.SmsNotifier.SmsNotifierCallback;
import com.cyvirix.android.ui.ThreadLoader;
import com.cyvirix.android.ui.ThreadFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsChangedService extends BaseIntentService {

	@Override
	protected final void processIntent(final Intent intent) throws JSONException {
		// The caches are cleared before the settings check, so they are emptied even when no
		// notification follows.
		synchronized (ThreadListLoader.class) {
			ThreadListLoader.threadCache.clear();
		}
		synchronized (ThreadLoader.class) {
			ThreadLoader.threadCache.clear();
		}

		Events.post(new SmsNotifierCallback());

		if (UserSettings.getBoolean("ignore_synced_sms_notifications")) {
			return;
		}

		// A missing source_device_iden throws JSONException, which processIntent declares; an
		// unknown device or a missing or empty array just returns.
		JSONObject json = new JSONObject(intent.getStringExtra(Intent.EXTRA_TEXT));
		final Device source = SyncCache.devices.getByKey(json.getString("source_device_iden"));
		JSONArray notifications = json.optJSONArray("notifications");
		if (source == null || notifications == null || notifications.length() <= 0)
			return;

		// Get relevant information from the notification
		JSONObject notification = notifications.getJSONObject(0);
		// Only the first entry is used; thread_id, title and body are required and throw if
		// absent, while image_url is optional.
		String threadId = notification.getString("thread_id");
		String title = notification.getString("title");
		String body = notification.getString("body");
		String imageUrl = notification.optString("image_url");

		// For device iden "abc" and thread "7" the key is "abc_thread_7".
		String threadKey = threadKey(source.iden, threadId);

		if (threadKey.equals(ThreadFragment.currentThreadKey)) {
			L.info("SMS thread open, not notifying");
			return;
		}

		// Create PendingIntent and NotificationBuilder for the SMS notification
		Intent viewIntent = new Intent("com.cyvirix.android.VIEW_SMS");
		viewIntent.putExtra("stream_key", source.iden);
		viewIntent.putExtra("thread_id", threadId);

		// The request code comes from the thread key, so each thread gets its own PendingIntent,
		// and FLAG_UPDATE_CURRENT refreshes the extras when the same thread notifies again.
		int requestCode = Objects.hash(threadKey);
		PendingIntent contentIntent = PendingIntents.createActivity(CyvirixApplication.instance, requestCode, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent deleteIntent = SmsNotificationDismissedService.createPendingIntent(source.iden, threadId);

		String smsLabel = CyvirixApplication.instance.getString(R.string.label_sms);
		NotificationCompat.Builder compatibleBuilder = NotificationPoster.createBuilder()
				.setContentTitle(title)
				.setContentText(body)
				.setContentInfo(smsLabel + ", " + source.getName())
				.setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent);

		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(body);

		// If the reflective call fails, the style keeps its default summary text and the
		// notification is still posted.
		try {
			// Clear the summary text through reflection
			style.getClass().getMethod("setSummaryText", CharSequence.class).invoke(style, "");
		} catch (Exception ignored) {
		}

		compatibleBuilder.setStyle(style);

		// Load and add contact picture
		if (!TextUtils.isEmpty(imageUrl)) {
			Bitmap contactPicture = null;
			try {
				// Transformations run in list order, circle first; Picasso's get() loads
				// synchronously, and any failure simply leaves out the large icon.
				List transformations = new ArrayList<>();
				transformations.add(new CircleTransformation());
				transformations.add(new ImageTransform());

				contactPicture = Picasso.get().load(imageUrl).transform(transformations).get();
			} catch (Exception ignored) {
			}
			if (contactPicture != null) {
				compatibleBuilder.setLargeIcon(contactPicture);
			}
		}

		// Every SMS notification is posted with id 11, so a new one replaces the previous one
		// whatever thread it came from.
		NotificationPoster.applyRingtone(compatibleBuilder);

		// Show SMS notification
		NotificationManagerCompat.from(CyvirixApplication.instance).notify(11, compatibleBuilder.build());
	}

	/**
	 * Joins device iden and thread id with "_thread_"; the same format is compared against
	 * ThreadFragment.currentThreadKey and hashed into the request code.
	 */
	public static String threadKey(String deviceIden, String threadId) {
		return deviceIden + "_thread_" + threadId;
	}

}
