/*
 * Reacts to a push whose content URI arrives as the intent data. It reads that push's sync_state,
 * then either refreshes the notification bookkeeping for it or cancels its notification. The URI's
 * last path segment is the push iden, and it is used both to reload the push and to key the
 * notification.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyvirix.android.notifications.NotificationDismisser;
import com.cyvirix.android.notifications.Notifier;
import com.cyvirix.android.providers.pushes.PushesContract;
import com.cyvirix.android.providers.pushes.PushesProvider;
import com.cyvirix.substruct.app.BaseIntentService;

import app.model.push.Push;
import app.util.AndroidUtils;

import java.util.Objects;

import org.json.JSONException;

public class PushChangedService extends BaseIntentService {

    public PushChangedService() {
        super("PushChangedService");
    }

    @Override
    protected final void doWork(Intent intent) throws JSONException {
        Uri pushUri = intent.getData();

        // Holds the lock on the PushesProvider class object, so the read and the notification
        // changes that follow don't interleave with other code locking the same object.
        synchronized (PushesProvider.class) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(pushUri, new String[]{"sync_state"}, null, null, null);
                // If the query finds no row for this URI, nothing is dismissed or marked.
                if (cursor.moveToFirst()) {
                    String pushIden = pushUri.getLastPathSegment();
                    int syncStatus = cursor.getInt(cursor.getColumnIndexOrThrow("sync_state"));
                    // A negative state dismisses. A state of zero or more marks the push as
                    // notified only while NotificationDismisser still reports it as showing;
                    // otherwise the stale notification and its tracking are both removed.
                    if (syncStatus < 0) {
                        dismissNotification(pushIden);
                    } else if (NotificationDismisser.isShowing(pushIden)) {
                        Notifier.markNotified(Push.load(Uri.withAppendedPath(PushesContract.CONTENT_URI, pushIden)));
                    } else {
                        dismissNotification(pushIden);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private static void dismissNotification(String pushIden) {
        // Objects.hash with one argument gives 31 plus the string's hashCode, so this cancels a
        // notification only if it was posted under an id computed the same way.
        AndroidUtils.getNotificationManager().cancel(Objects.hash(pushIden));
        NotificationDismisser.remove(pushIden);
    }
}
