/*
 * Handles a broadcast reporting the result of a file upload. It first drops the in-flight entry
 * for the address and URI from ContactCache (type 1), or from MmsCache together with the thread's
 * SmsSync.latestMessages entry (type 2), each under that class's lock. On success it stores the
 * returned URL in Prefs under the "kv_key" extra and requests an SMS sync. On failure it deletes
 * the local file named by "file_path" if it still exists.
 */
package com.cyvirix.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.sync2.FileCopyTask;
import app.util.Logger;
import app.util.Prefs;

public class FileUploadedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type reads as 0, which matches neither branch, so no cache is touched and only
        // the success or failure handling runs.
        int type = intent.getIntExtra("type", 0);
        String address = intent.getStringExtra(Intent.EXTRA_TEXT);
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        boolean success = intent.getBooleanExtra("success", false);
        String kvKey = intent.getStringExtra("kv_key");
        if (type == 1) {
            synchronized(ContactCache.class) {
                ContactCache.cache.remove(address);
                ContactCache.uploadingUris.remove(fileUri);
            }
        } else if (type == 2) {
            synchronized (MmsCache.class) {
                MmsCache.cache.remove(address);
                MmsCache.uploadingUris.remove(fileUri);
            }
            synchronized (SmsSync.class) {
                // The thread entry is keyed by the "thread_id" extra, not by the address used for
                // the MMS cache above.
                SmsSync.latestMessages.remove(intent.getStringExtra("thread_id"));
            }
        }
        if (success) {
            String url = intent.getStringExtra("file_url");
            // The URL is written to Prefs before requestSync, so it is already stored when the
            // sync is requested.
            Prefs.putString(kvKey, url);
            Logger.logDebug("File uploaded to " + url);
            SmsSyncReceiver.requestSync();
        } else {
            Logger.logInfo("Failed to upload " + fileUri);
            File file = new File(intent.getStringExtra("file_path"));
            if (file.exists()) FileCopyTask.cleanUpFile(file);
        }
    }
}
