/*
 * Handles the result of an MMS attachment upload, delivered as an intent. It first clears the
 * attachment URI from MmsCache's uploading set and removes the message's cached entry, then
 * removes the thread from SmsSyncService.latestMessages, each step under that class's lock. On
 * success it stores the returned file URL in KV under the attachment URI plus "_url" and requests
 * an SMS sync. On failure it deletes the local copy named by the file_path extra if that file
 * still exists.
 */
package com.cyvirix.android.sms;

import android.content.Intent;
import android.net.Uri;

import com.cyvirix.android.etc.CopyFileService;
import com.cyvirix.android.etc.SendPushService;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.L;

import java.io.File;

public class MmsUploadedService extends BaseIntentService {
    public static final String threadIdExtra = AndroidConstants.extraKey("thread_id");
    public static final String messageIdExtra = AndroidConstants.extraKey("message_id");
    public static final String successExtra = AndroidConstants.extraKey("success");

    public MmsUploadedService() {
        super("MmsUploadedService");
    }

    @Override
    protected final void handleIntent(Intent intent) {
        // Missing ids default to 0, so the removals below then use the key "0".
        long threadId = intent.getLongExtra(threadIdExtra, 0);
        long messageId = intent.getLongExtra(messageIdExtra, 0);
        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

        boolean success = intent.getBooleanExtra(successExtra, false);

        // Remove uri from our list of uploadingUris
        synchronized (MmsCache.class) {
            MmsCache.uploadingUris.remove(uri);
            MmsCache.cache.remove(Long.toString(messageId));
        }

        // Remove threadId from SmsSyncService
        synchronized (SmsSyncService.class) {
            SmsSyncService.latestMessages.remove(Long.toString(threadId));
        }

        if (success) {
            String url = intent.getStringExtra(SendPushService.EXTRA_FILE_URL);
            L.e("Mms uploaded to: " + url);
            KV.setString(uri + "_url", url);

            SmsSyncService.requestSync();
        } else {
            L.e("Failed to upload " + uri);

            File file = new File(intent.getStringExtra("file_path"));
            if (file.exists()) {
                CopyFileService.cleanUp(file);
            }
        }
    }
}
