/*
 * Applies the outcome of a push upload to the content provider row named by the intent's data URI.
 * Success merges the uploaded file's name, type and URL into the row's data JSON. A failure or
 * cancel sets the row's sync state. A missing status deletes the row and cleans up the local copy.
 * goAsync keeps the broadcast open while a background task does this work.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.sync2.FileCopyTask;
import app.sync2.SyncTask;
import app.util.BackgroundTask;
import app.util.ContentResolverHelper;
import app.util.CursorUtil;
import app.util.Logger;

import java.io.File;

import org.json.JSONObject;

public class UploadStatusReceiver extends BroadcastReceiver {
	@Override public void onReceive(final Context context, final Intent intent) {
		final PendingResult pendingResult = goAsync();
		new BackgroundTask() {
			@Override protected void performWork() {
				try {
					Uri streamUri = intent.getData();
					// -1 means the status extra is absent. The log line labels anything other than
					// 1 or 0 as canceled.
					int state = intent.getIntExtra("status", -1);
					String filePath = intent.getStringExtra("file_path");

					Logger.logDebug("Upload for " + streamUri + " " + (state == 1 ? "succeeded" :
							(state == 0 ? " failed" : " canceled")));

					// 1 = succeeded, any other known status marks the push with sync state 4
					if (state != -1) {
						try {
							ContentValues values = new ContentValues();

							if (state == 1) {
								Cursor cursor = null;

								try {
									cursor = ContentResolverHelper.queryRows(streamUri, new String[]{
											"data"
									}, null, null, null);

									cursor.moveToFirst();
									JSONObject json = new JSONObject(CursorUtil.getString(cursor, "data"));
									json.put("file_name", intent.getStringExtra("file_name"));
									json.put("file_type", intent.getStringExtra("file_type"));
									json.put("file_url", intent.getStringExtra("file_url"));
									values.put("data", json.toString());
								}
								finally {
									if (cursor != null) {
										cursor.close();
									}
								}
							}
							else {
								values.put("sync_state", Integer.valueOf(4));
							}

							ContentResolverHelper.updateRows(streamUri, values, null, null);
						}
						catch (Exception ex) {
							ContentResolverHelper.deleteRows(streamUri, null, null);

							if (filePath != null) {
								FileCopyTask.cleanUpFile(new File(filePath));
							}
						}

						// Once the row is settled its URI leaves the pending set, under the set's
						// own lock. A sync is then scheduled.
						synchronized (SyncTask.pendingUploads) {
							SyncTask.pendingUploads.remove(streamUri);
						}

						SyncReceiver.scheduleSync();
					}
					else {
						ContentResolverHelper.deleteRows(streamUri, null, null);

						if (filePath != null) {
							FileCopyTask.cleanUpFile(new File(filePath));
						}
					}
				}
				finally {
					// Runs on every path, ending the broadcast that goAsync kept open.
					pendingResult.finish();
				}
			}
		}.executeOnThreadPool();
	}
}
