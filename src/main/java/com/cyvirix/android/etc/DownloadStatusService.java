/*
 * Reacts to DownloadManager broadcasts for files attached to pushes. When a download completes, it
 * looks up the push mapped to the download id and either records the local file or clears the
 * download state and posts a failure notification. When a download notification is clicked, it
 * removes the clicked downloads and marks their pushes canceled. Downloads with no mapping in
 * Prefs are left untouched, and those Prefs keys are the only state this service reads and clears.
 */
package com.cyvirix.android.etc;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import app.analytics.Analytics;
import com.cyvirix.android.base.BaseIntentService;
import app.model.push.Push;
import com.cyvirix.android.notifications.NotificationPoster;
import com.cyvirix.android.notifications.Notifier;
import com.cyvirix.android.providers.pushes.PushesContract;
import app.util.ContentResolverHelper;
import app.util.Prefs;
import com.cyvirix.substruct.util.L;
import java.util.Objects;
import app.util.AndroidUtils;
import app.util.LocaleFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;

/**
 * Tracks push downloads through Prefs. "download_<id>" maps a download to a push iden,
 * "push_<iden>" holds the local URI, and "queued_", "approved_" and "canceled_" flag state.
 */
public class DownloadStatusService extends BaseIntentService {
    @Override protected final void processIntent(Intent intent) throws JSONException {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // The id selects a single row; if there is no row, or no push is mapped to the id,
                // nothing changes.
                long downloadId = intent.getLongExtra("extra_download_id", -1);
                DownloadManager downloadManager = AndroidUtils.getDownloadManager();
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(query);
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                        String localUri = cursor.getString(cursor.getColumnIndexOrThrow("local_uri"));
                        int reason = cursor.getInt(cursor.getColumnIndexOrThrow("reason"));
                        String localIden = Prefs.getString("download_" + Long.toString(downloadId));

                        if (!TextUtils.isEmpty(localIden)) {
                            // The push is loaded before the status check because both branches
                            // pass it to Notifier.
                            Push push = Push.load(Push.pushUri(localIden));
                            // On success the local URI is kept under push_ and every other key for
                            // the download is removed; notifying the pushes URI lets observers of
                            // that content reload.
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                L.info("Download finished for push " + localIden);
                                Prefs.putString("push_" + localIden, localUri);
                                Prefs.remove("download_" + Long.toString(downloadId));
                                Prefs.remove("queued_" + localIden);
                                Prefs.remove("approved_" + localIden); // Cleanup
                                Prefs.remove("canceled_" + localIden); // Cleanup

                                Notifier.markNotified(push);
                                ContentResolverHelper.notifyUri(PushesContract.CONTENT_URI, null, false);
                            } else {
                                L.warn("Download failed with status " + status + " for push " + localIden + " (reason=" + reason + ")");
                                Prefs.remove("push_" + localIden);
                                Prefs.remove("download_" + Long.toString(downloadId));
                                Prefs.remove("queued_" + localIden);

                                Notifier.dismiss(push);
                                Intent approveIntent = new Intent(CyvirixApplication.instance, ApproveDownloadService.class);
                                approveIntent.setData(push.getUri());
                                // The request code comes from the iden, so different pushes
                                // normally get separate PendingIntents, and FLAG_UPDATE_CURRENT
                                // refreshes the intent for the same push.
                                PendingIntent approvePendingIntent = PendingIntent.getService(this, Objects.hash(localIden), approveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                String title = LocaleFormat.format(getString(R.string.label_download_failed), push.fileName);
                                NotificationCompat.Builder approveFailBuilder = NotificationPoster.createBuilder().setContentTitle(title).setContentText(getString(R.string.desc_download_failed)).setContentIntent(approvePendingIntent).setCategory(NotificationCompat.CATEGORY_ERROR);
                                // The notification id is fixed, so a later failure replaces the
                                // earlier failure notification.
                                NotificationManagerCompat.from(CyvirixApplication.instance).notify(4, approveFailBuilder.build());
                                Analytics.send(Analytics.newThrottledEvent("file_download_failed", 0).put("reason", reason).put("status", status));
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                cancelDownloads(intent);
            }
        }
    }

    /**
     * Only clicked ids that map to a push are handled. With ids 7 and 9, where only 7 has a
     * download_ entry, DownloadManager.remove gets just 7. The push mapped to 7 is then reset:
     * canceled_ is set, its other keys are removed, and its notification is dismissed and marked
     * notified.
     */
    private static void cancelDownloads(Intent intent) throws JSONException {
        long[] props = intent.getLongArrayExtra("extra_click_download_ids");
        Map<Long, String> downloadIdentMap = new HashMap();
        for (long downloadId : props) {
            String pushIden = Prefs.getString("download_" + downloadId);
            if (!TextUtils.isEmpty(pushIden)) {
                downloadIdentMap.put(downloadId, pushIden);
            }
        }
        if (downloadIdentMap.size() != 0) {
            // The boxed keys are copied into a long array because DownloadManager.remove takes
            // primitive ids.
            Long[] downloadIds = (Long[]) downloadIdentMap.keySet().toArray(new Long[downloadIdentMap.size()]);
            long[] ids = new long[downloadIdentMap.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = (long) downloadIds[i];
            }
            AndroidUtils.getDownloadManager().remove(ids);
            for (Entry<Long, String> entry : downloadIdentMap.entrySet()) {
                long downloadId = (long) entry.getKey();
                String localIden = (String) entry.getValue();
                L.warn("Canceling download for push " + localIden);
                Prefs.putBoolean("canceled_" + localIden, true);
                Prefs.remove("push_" + localIden);
                Prefs.remove("download_" + Long.toString(downloadId));
                Prefs.remove("queued_" + localIden);
                Prefs.remove("approved_" + localIden); // Cleanup
                Push push = Push.load(Push.pushUri(localIden));
                Notifier.dismiss(push);
                Notifier.markNotified(push);
            }
        }
    }


}
