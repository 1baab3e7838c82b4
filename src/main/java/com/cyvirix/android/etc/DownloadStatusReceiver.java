/*
 * Handles DownloadManager broadcasts for file downloads tied to pushes. Prefs links the two:
 * "download_<id>" maps a download id to a push iden, and "push_", "queued_", "approved_" and
 * "canceled_" keyed by iden track the file. A completed download either records its local URI or,
 * on failure, clears that state and posts a notification whose tap re-approves it through
 * ApproveDownloadService. A click on the system download notification cancels and forgets the
 * download. Both handlers run on a BackgroundTask thread pool.
 */
package com.cyvirix.android.etc;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.analytics.Analytics;
import app.model.push.Push;
import app.util.AndroidUtils;
import app.util.BackgroundTask;
import app.util.ContentResolverHelper;
import app.util.Logger;
import app.util.PendingIntents;
import app.util.Prefs;
import app.util.LocaleFormat;
import com.cyvirix.android.providers.pushes.PushesContract;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.NotificationPoster;
import com.cyvirix.android.notifications.Notifier;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

public final class DownloadStatusReceiver extends BroadcastReceiver {
    private void handleDownloadComplete(Intent intent) throws JSONException {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        DownloadManager downloadManager = AndroidUtils.getDownloadManager();
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);

        try (Cursor cursor = downloadManager.query(query)) {
            // Nothing happens when DownloadManager has no row for the id.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                String uri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                String iden = Prefs.getString("download_" + Long.toString(id));
                // Downloads with no push iden stored under "download_<id>" are ignored.
                if (TextUtils.isEmpty(iden)) return;

                Push push = Push.load(Push.pushUri(iden));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Logger.logDebug("Download finished for push " + iden + ", " + uri);
                    // On success only "push_<iden>" remains, holding the local URI; the id mapping
                    // and the queue, approval and cancel flags are dropped.
                    Prefs.putString("push_" + iden, uri);
                    Prefs.remove("download_" + Long.toString(id));
                    Prefs.remove("queued_" + iden);
                    Prefs.remove("approved_" + iden);
                    Prefs.remove("canceled_" + iden);
                    Notifier.markNotified(push);
                    // Notifying the pushes content URI lets observers of that provider reload and
                    // see the file.
                    ContentResolverHelper.notifyUri(PushesContract.CONTENT_URI, null, false);
                } else {
                    // Any status other than successful clears the URI, mapping and queue flag but
                    // keeps "approved_" and "canceled_"; tapping the notification runs
                    // ApproveDownloadService, which sets approval again.
                    Logger.logInfo("Download failed with status " + status + " for push " + iden + " (reason=" + reason + ")");
                    Prefs.remove("push_" + iden);
                    Prefs.remove("download_" + Long.toString(id));
                    Prefs.remove("queued_" + iden);
                    Notifier.dismiss(push);
                    Intent approveIntent = new Intent(CyvirixApplication.instance, ApproveDownloadService.class);
                    approveIntent.setData(push.getUri());
                    // Request code Objects.hash(iden) gives each push its own PendingIntent, so
                    // FLAG_UPDATE_CURRENT for one failure does not rewrite another push's retry
                    // intent.
                    PendingIntent pendingIntent = PendingIntents.createService(CyvirixApplication.instance, Objects.hash(iden),
                            approveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    String title = LocaleFormat.format(CyvirixApplication.instance.getString(R.string.label_download_failed), push.fileName);
                    NotificationCompat.Builder builder = NotificationPoster
                            .createBuilder()
                            .setContentTitle(title)
                            .setContentText(CyvirixApplication.instance.getString(R.string.desc_download_failed))
                            .setContentIntent(pendingIntent)
                            .setCategory("err")
                            .setChannelId("important");
                    // The fixed notification id means each new failure replaces the previous
                    // failure notification.
                    AndroidUtils.getNotificationManager().notify(4, builder.build());
                    Analytics
                            .newEvent("file_download_failed")
                            .putInt("reason", reason)
                            .putInt("status", status)
                            .send();
                }
            }
        }
    }

    private void handleNotificationClick(Intent intent) throws JSONException {
        // Only clicked ids with a stored iden are collected; the others are not removed from
        // DownloadManager.
        long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
        Map<Long, String> idenSet = new HashMap<>();
        for (long id : ids) {
            String iden = Prefs.getString("download_" + id);
            if (!TextUtils.isEmpty(iden)) {
                idenSet.put(id, iden);
            }
        }

        // Returns before remove when none of the clicked downloads maps to a push.
        if (idenSet.size() == 0) {
            return;
        }

        // DownloadManager.remove takes primitive longs, so the boxed keys are copied into a long
        // array; for example, clicked ids 10 and 11 with only 10 mapped give filter [10].
        Long[] set = idenSet.keySet().toArray(new Long[0]);
        long[] filter = new long[idenSet.size()];
        for (int i = 0; i < set.length; i++) {
            filter[i] = set[i];
        }

        AndroidUtils.getDownloadManager().remove(filter);

        for (long id : idenSet.keySet()) {
            String iden = idenSet.get(id);
            Logger.logInfo("Canceling download for push " + iden);
            // "canceled_" is set true while the other keys are cleared, so the push keeps a record
            // of the cancellation.
            Prefs.putBoolean("canceled_" + iden, true);
            Prefs.remove("push_" + iden);
            Prefs.remove("download_" + id);
            Prefs.remove("queued_" + iden);
            Prefs.remove("approved_" + iden);
            Push push = Push.load(Push.pushUri(iden));
            Notifier.dismiss(push);
            Notifier.markNotified(push);
        }
    }

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // Querying DownloadManager and loading pushes run on the thread pool rather than in
            // onReceive.
            new BackgroundTask() {
                @Override protected void performWork() throws JSONException {
                    handleDownloadComplete(intent);
                }
            }.executeOnThreadPool();
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            new BackgroundTask() {
                @Override protected void performWork() throws JSONException {
                    handleNotificationClick(intent);
                }
            }.executeOnThreadPool();
        }
    }
}
