/*
 * Reacts to one changed push by reading the push id from the last segment of the intent's data
 * URI, then, while holding a lock on PushesProvider.class, querying that row's sync state. A
 * present row with sync state zero or above refreshes its notification through
 * NotificationService, but only if VisibleNotifications already holds the id. A missing row or a
 * negative state cancels the notification and drops the id from VisibleNotifications. The same
 * intent is then rebroadcast to InboxWidgetProvider, and an account sync starts unless
 * EXTRA_SYNC_TO_NETWORK is false, which the provider sets for changes made through its sync URIs.
 */
package com.cyvirix.android.pushes;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyvirix.android.accounts.AccountsUtils;
import com.cyvirix.android.notifications.NotificationService;
import com.cyvirix.android.notifications.VisibleNotifications;
import com.cyvirix.android.pushes.provider.PushesContract;
import com.cyvirix.android.pushes.provider.PushesProvider;
import com.cyvirix.android.widget.InboxWidgetProvider;
import com.cyvirix.substruct.app.BaseIntentService;
import app.util.AndroidUtils;

public class PushChangedService extends BaseIntentService {
	public static final String EXTRA_SYNC_TO_NETWORK = "sync_to_network";
	private static final String TAG = PushChangedService.class.getSimpleName();

	public PushChangedService() {
		super(PushChangedService.class.getSimpleName());
	}

	@Override protected void handleIntent(final Intent intent) throws Exception {
		// Get the push id
		Uri push = intent.getData();
		long pushId;
		try {
			// Only single-push URIs end in a numeric segment; an insert broadcasts one too.
			pushId = ContentUris.parseId(push);
		}
		catch (NumberFormatException e) {
			// A collection URI, such as the one a bulk delete broadcasts, ends in "pushes", so
			// this early return also skips the widget update and the sync.
			return;
		}
		// Get the push data so we can check things
		synchronized (PushesProvider.class) {
			Cursor c = null;
			try {
				// Get the push
				c = getContentResolver().query(push, new String[] {
						PushesContract.Pushes.SYNC_STATE,
						PushesContract.Pushes.ACCOUNT }, null, null, null);
				if (c.moveToFirst()) {
					int syncState = c.getInt(c.getColumnIndexOrThrow(PushesContract.Pushes.SYNC_STATE));
					if (syncState >= 0) {
						if (VisibleNotifications.contains(pushId))
							updateNotification(pushId);
					} else
						cancelNotification(pushId);
				} else
					cancelNotification(pushId);
			} finally {
				if (c != null)
					c.close();
			}
		}
		// Send the widget an update
		ComponentName component = new ComponentName(getPackageName(), InboxWidgetProvider.class.getName());
		sendBroadcast(intent.setComponent(component));
		// Sync changes back to the network
		if (intent.getBooleanExtra(EXTRA_SYNC_TO_NETWORK, true)) AccountsUtils.startSync();
	}

	private void updateNotification(long pushId) {
		Intent updateNotification = new Intent(this, NotificationService.class);
		updateNotification.putExtra("push_id", pushId);
		startService(updateNotification);
	}

	private void cancelNotification(long pushId) {
		AndroidUtils.getNotificationManager().cancel((int)pushId);
		VisibleNotifications.remove(pushId);
	}
}
