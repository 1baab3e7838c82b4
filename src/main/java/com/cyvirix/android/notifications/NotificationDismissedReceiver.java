/*
 * Marks a push and its related keys as handled in the pushes provider, then schedules a sync and
 * posts a SyncEvent. Dismissals arrive as broadcasts from createDismissIntent or
 * createDismissPendingIntent, carrying the iden in EXTRA_TEXT. onReceive records the key in
 * NotificationPoster.notifiedKeys and runs the provider update on the thread pool. goAsync keeps
 * the broadcast alive until that work ends.
 */
package com.cyvirix.android.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import app.analytics.Analytics;
import app.util.BackgroundTask;
import app.util.ContentResolverHelper;
import app.util.Events;
import app.util.PendingIntents;
import com.cyvirix.android.providers.pushes.PushesContract;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.SyncReceiver;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public class NotificationDismissedReceiver extends BroadcastReceiver {
	public static void dismissNotifications(String iden) throws OperationApplicationException, RemoteException {
		// The class lock serialises dismissals so batches for overlapping keys do not interleave.
		synchronized (NotificationDismissedReceiver.class) {
			Set<String> keys = Notifier.NotificationStore.getKeys(iden);
			// The iden is added to the stored keys, and the set holds it once even if the store
			// already lists it.
			keys.add(iden);

			ArrayList<ContentProviderOperation> operations = new ArrayList<>();

			for (String key : keys) {
				operations.add(
						ContentProviderOperation
								.newUpdate(Uri.withAppendedPath(PushesContract.CONTENT_URI, key))
								.withValue("sync_state", 1)
								.withValue("needs_notification", false)
								.build()
				);
			}

			if (!operations.isEmpty()) {
				// All rows change in one applyBatch call against the pushes authority. Its
				// exceptions propagate to the caller before the sync and event steps run.
				ContentResolverHelper.getContentResolver().applyBatch("com.cyvirix.android.provider.Pushes", operations);

				SyncReceiver.scheduleSync();
			}

			Events.post(new SyncReceiver.SyncEvent());
			Analytics.trackActiveHourly();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String key = intent.getStringExtra(Intent.EXTRA_TEXT);
		// finish() runs in the finally so the async broadcast completes even when
		// dismissNotifications throws.
		final PendingResult pendingResult = this.goAsync();

		NotificationPoster.notifiedKeys.add(key);

		new BackgroundTask() {
			@Override
			protected void performWork() throws OperationApplicationException, RemoteException {
				try {
					dismissNotifications(key);
				} finally {
					pendingResult.finish();
				}
			}
		}.executeOnThreadPool();
	}

	public static Intent createDismissIntent(String iden) {
		Intent intent = new Intent(CyvirixApplication.instance, NotificationDismissedReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_TEXT, iden);

		return intent;
	}

	public static PendingIntent createDismissPendingIntent(String iden) {
		// The request code comes from the iden, giving each push its own dismiss PendingIntent.
		int requestCode = Objects.hash(iden);
		return PendingIntents.createBroadcast(CyvirixApplication.instance, requestCode, createDismissIntent(iden), PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
