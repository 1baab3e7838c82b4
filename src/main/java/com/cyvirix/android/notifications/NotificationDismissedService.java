/*
 * Marks pushed notifications as dismissed when their dismiss PendingIntent fires. The intent
 * carries a notification uuid, and processIntent passes it to markNotificationsDismissed. That
 * method updates every related push row in one batch, schedules a sync and posts a SyncEvent.
 */
package com.cyvirix.android.notifications;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import app.analytics.Analytics;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.providers.pushes.PushesContract;
import app.util.Events;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public class NotificationDismissedService extends BaseIntentService {
    public static void markNotificationsDismissed(String notificationUuid)
            throws OperationApplicationException, RemoteException {
        // The class lock keeps concurrent calls from building overlapping batches.
        synchronized (NotificationDismissedService.class) {
            // The store returns the set of push uuids for the given uuid; each one's row gets
            // updated.
            final Set<String> uuids = Notifier.NotificationStore.getKeys(notificationUuid);
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (String uuid : uuids) {
                operations.add(ContentProviderOperation
                        .newUpdate(Uri.withAppendedPath(PushesContract.CONTENT_URI, uuid))
                        .withValue("sync_state", 1)
                        .withValue("needs_notification", false)
                        .build());
            }
            // An empty set skips the batch and the sync, but the SyncEvent and hourly analytics
            // still fire.
            if (!operations.isEmpty()) {
                CyvirixApplication.instance.getContentResolver()
                        .applyBatch("com.cyvirix.android.provider.Pushes", operations);
                SyncReceiver.scheduleSync();
            }
            Events.post(new SyncReceiver.SyncEvent());
            Analytics.trackActiveHourly();
        }
    }

    public static PendingIntent createDismissPendingIntent(String notificationUuid) {
        // The request code is Objects.hash(uuid), which is 31 plus the uuid's hashCode, so uuids
        // with different hashes get separate PendingIntents; a null uuid gives 31.
        // FLAG_UPDATE_CURRENT replaces the stored extra on reuse.
        return PendingIntent.getService(CyvirixApplication.instance,
                Objects.hash(notificationUuid), createDismissIntent(notificationUuid),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent createDismissIntent(String notificationUuid) {
        final Intent intent = new Intent(CyvirixApplication.instance, NotificationDismissedService.class);
        intent.putExtra(Intent.EXTRA_TEXT, notificationUuid);
        return intent;
    }

    @Override protected final void processIntent(Intent intent)
            throws OperationApplicationException, RemoteException {
        // Runs on the IntentService worker thread; BaseIntentService reports any exception.
        markNotificationsDismissed(intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
