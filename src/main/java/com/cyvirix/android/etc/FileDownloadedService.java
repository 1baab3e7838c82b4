/*
 * Looks up a finished DownloadManager download. If it succeeded and default shared preferences
 * register it as belonging to a push, the file's local URI is recorded for that push and follow-up
 * services are started. The link lives in preference keys: "download_<downloadId>" holds the push
 * id, while the "queued_", "approved_" and "push_" keys are suffixed with the push id.
 * NotificationService is started while the cursor is still open, and PushChangedService only after
 * the cursor has been closed.
 */
package com.cyvirix.android.etc;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.cyvirix.android.notifications.NotificationService;
import com.cyvirix.android.pushes.PushChangedService;
import com.cyvirix.android.pushes.provider.PushesContract;
import com.cyvirix.substruct.app.BaseIntentService;
import app.util.AndroidUtils;

public final class FileDownloadedService extends BaseIntentService
{
    private static final String TAG = "FileDownloadedService";

    public FileDownloadedService()
    {
        super(TAG);
    }

    @Override
    protected void handleIntent(Intent intent) throws Exception
    {
        // With no id this is -1, which matches no download row, so nothing is started.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = AndroidUtils.getDownloadManager();
        DownloadManager.Query query = new DownloadManager.Query();
        query = query.setFilterById(downloadId);
        Cursor cursor = null;
        long pushId = -1;

        try
        {
            // The filter names a single id, so only the first row is ever read.
            cursor = downloadManager.query(query);

            if (cursor.moveToFirst())
            {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));

                // Failed, pending or running downloads fall through with pushId still -1, so
                // preferences are left untouched and no service is started.
                if (status == DownloadManager.STATUS_SUCCESSFUL)
                {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    // Stays -1 when no "download_" key exists for this download id.
                    pushId = preferences.getLong("download_" + Long.toString(downloadId), -1);

                    if (pushId != -1)
                    {
                        // Replaces the pending download markers with the stored path in one edit.
                        // commit() writes synchronously, so the path is saved before either
                        // service is started.
                        preferences.edit()
                            .remove("download_" + Long.toString(downloadId))
                            .remove("queued_" + Long.toString(pushId))
                            .remove("approved_" + Long.toString(pushId))
                            .putString("push_" + Long.toString(pushId), path)
                            .commit();

                        Intent service = new Intent(this, NotificationService.class);
                        service.putExtra("push_id", pushId);
                        startService(service);
                    }
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // Started for a download mapped to a push, as PushChangedService reads the push's id from its URI.
        if (pushId != -1)
        {
            Intent service = new Intent(this, PushChangedService.class);
            service.setData(ContentUris.withAppendedId(PushesContract.Pushes.CONTENT_URI, pushId));
            startService(service);
        }
    }
}
