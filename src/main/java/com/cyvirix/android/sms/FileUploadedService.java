package com.cyvirix.android.sms;

import android.content.Intent;
import android.net.Uri;

import com.cyvirix.android.base.BaseIntentService;
import app.util.Prefs;
import com.cyvirix.substruct.util.L;
import com.cyvirix.android.etc.CopyFileService;
import com.cyvirix.android.phone.CallLogSyncService;

import java.io.File;

/**
 * Finishes an upload: always clears the pending cache entries for its type, then either records
 * the file URL and triggers syncs, or logs the failure and deletes the local copy.
 */
public class FileUploadedService extends BaseIntentService {

	@Override
	protected final void processIntent(final Intent intent) {
		// Type 1 clears the contact caches, type 2 clears the SMS caches and the thread's latest
		// message; any other value, including the default 0, clears nothing.
		int uploadType = intent.getIntExtra("type", 0);
		String number = intent.getStringExtra(Intent.EXTRA_TEXT);
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		boolean success = intent.getBooleanExtra("success", false);
		String key = intent.getStringExtra("kv_key");

		// The upload is over, so drop the pending entries for this file
		if (uploadType == 1) {
			synchronized (ContactCache.class) {
				ContactCache.cache.remove(number);
				ContactCache.uploadingUris.remove(uri);
			}
		} else if (uploadType == 2) {
			synchronized (MmsCache.class) {
				MmsCache.cache.remove(number);
				MmsCache.uploadingUris.remove(uri);
			}

			// Synchronously get the SMS lock and remove the thread id.
			synchronized (SmsSyncService.class) {
				String threadId = intent.getStringExtra("thread_id");
				SmsSyncService.latestMessages.remove(threadId);
			}
		}

		if (success) {
			String fileUrl = intent.getStringExtra("file_url");

			// Store the uploaded file's URL under its key
			Prefs.putString(key, fileUrl);
			L.info("File uploaded to " + fileUrl);

			// Request SMS sync
			SmsSyncService.requestSync();

			// Request call log sync
			CallLogSyncService.start();
		} else {
			L.error("Failed to upload " + uri);

			// Clean up the upload file copy, if it exists
			File uploadFile = new File(intent.getStringExtra("file_path"));
			if (uploadFile.exists()) {
				CopyFileService.cleanUp(uploadFile);
			}
		}
	}

}
