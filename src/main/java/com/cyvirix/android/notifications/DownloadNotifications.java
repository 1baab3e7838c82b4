/*
 * Fills a caller-owned NotificationCompat.Builder for each stage of a file push: pending approval,
 * downloading, and downloaded. None of the methods posts the notification. startDownload enqueues
 * the file with DownloadManager once and records the link in Prefs both ways, "queued_<iden>" to
 * the download id and "download_<id>" to the iden. A repeat call therefore reuses the queued
 * download. When enqueueing fails it falls back to the pending layout and may ask for storage
 * permission.
 */
package com.cyvirix.android.notifications;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import app.model.push.Push;
import app.resources.Features;
import app.util.AndroidUtils;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.IntentFactory;
import app.util.Permissions;
import app.util.PendingIntents;
import app.util.Prefs;
import app.util.StringUtils;
import app.util.ToastHelper;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.ApproveDownloadService;
import com.cyvirix.android.etc.ToastService;
import com.cyvirix.android.ui.LaunchActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

final class DownloadNotifications {
	/**
	 * Accepts null and ignores close errors, since the stream is only read.
	 */
	private static void closeQuietly(InputStream in) {
		if (in == null) return;
		try {
			in.close();
		} catch (IOException ignored) {
		}
	}

	static void showPendingDownload(Push push, NotificationCompat.Builder builder) {
		// show pending download notification
		Intent approveIntent = new Intent(CyvirixApplication.instance, ApproveDownloadService.class);
		approveIntent.setData(push.getUri());
		// The request code comes from the push iden, so each push gets its own approve
		// PendingIntent. FLAG_UPDATE_CURRENT refreshes an existing one instead of creating
		// another.
		PendingIntent approvePendingIntent = PendingIntents.createService(
				CyvirixApplication.instance,
				Objects.hash(push.iden),
				approveIntent,
				PendingIntent.FLAG_UPDATE_CURRENT
		);

		String statusString;
		statusString = CyvirixApplication.instance.getString(R.string.desc_file_pending);
		int id = 1 << 2;

		builder.setContentTitle(StringUtils.firstNonEmpty(push.title, push.fileName))
				.setContentText(statusString)
				.setContentIntent(approvePendingIntent);
	}

	static void showDownloadedFile(Push push, NotificationCompat.Builder builder) {
		Resources res = CyvirixApplication.instance.getResources();
		Intent showToastIntent = new Intent(CyvirixApplication.instance, ToastService.class);
		showToastIntent.setData(push.getUri());
		showToastIntent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.toast_cannot_open_file));
		// Request code 0 is shared, but each push still gets a distinct PendingIntent because
		// intent matching compares the data URI, which is the push's URI.
		PendingIntent showToastPendingIntent = PendingIntents.createService(CyvirixApplication.instance, 0, showToastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		final int id = 2 ^ 2;

		final String statusString = StringUtils.firstNonEmpty(push.body, res.getString(R.string.desc_file_downloaded));
		builder.setContentTitle(push.fileName)
				.setContentText(statusString)
				.setContentIntent(showToastPendingIntent);

		NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle().bigText(push.body);
		// Incoming pushes get an empty summary line under the expanded body text.
		if (push.direction == Push.Direction.INCOMING) {
			textStyle.setSummaryText("");
		}

		builder.setStyle(textStyle);
	}

	static void startDownload(String intentIdentifier, Push push, NotificationCompat.Builder builder) {
		long downloadId = Prefs.getLong("queued_" + push.iden);
		// A stored id of 0 is read as not yet queued, so only then is a new request built.
		if (downloadId == 0) {
			Uri uri = Uri.parse(push.fileUrl);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(push.fileName);
			request.setMimeType(push.fileType);
			request.setAllowedNetworkTypes(3);
			request.setAllowedOverRoaming(false);
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(0);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, push.fileName);
			request.setDescription(CyvirixApplication.instance.getString(R.string.desc_tap_to_cancel));

			DownloadManager downloadManager = AndroidUtils.getDownloadManager();
			try {
				// Any enqueue failure is handled here. It shows a toast, shows the pending layout,
				// and shows a permission prompt when storage permissions are not all granted. It
				// returns without saving an id, so the next call tries again.
				downloadId = downloadManager.enqueue(request);
			} catch (Exception e) {
				ToastHelper.showResString(R.string.label_download_failed, push.fileName);
				showPendingDownload(push, builder);

				if (!Permissions.areAllGranted(Features.STORAGE_PERMISSIONS)) {
					Intent intent = new Intent(CyvirixApplication.instance, LaunchActivity.class);
					intent.putExtra("request_storage_permission", true);
					Permissions.showPermissionNotification(intent, R.string.desc_storage_permissions);
				}

				return;
			}

			// Both mappings are written only after a successful enqueue.
			Prefs.putLong("queued_" + push.iden, downloadId);
			Prefs.putString("download_" + downloadId, push.iden);
		}

		// Taps go through NotificationTappedActivity, which opens the push and then dismisses it.
		PendingIntent contentIntent = NotificationTappedActivity.createTapPendingIntent(intentIdentifier, NotificationPoster.createLaunchIntent(push));

		builder.setContentTitle(StringUtils.firstNonEmpty(push.title, push.fileName))
				.setContentText(CyvirixApplication.instance.getString(R.string.desc_file_downloading))
				.setContentIntent(contentIntent);
	}

	static void showDownloadedNotification(String intentIdentifier, Push push, NotificationCompat.Builder builder) {
		Resources res = CyvirixApplication.instance.getResources();
		Intent openIntent = IntentFactory.createOpenFileIntent(push.getCachedFile(), push.fileType);
		PendingIntent contentIntent = NotificationTappedActivity.createTapPendingIntent(intentIdentifier, openIntent);

		String title = StringUtils.firstNonEmpty(push.title, push.fileName);
		String text = StringUtils.firstNonEmpty(push.body, res.getString(R.string.desc_file_downloaded));
		builder.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent);

		NotificationActions.addShareAction(builder, push.createShareIntent(), Objects.hash(push.iden));

		// Only image MIME types get a picture preview. A missing cached file leaves the text
		// layout already set.
		if (push.fileType.startsWith("image")) {
			Uri cachedFile = push.getCachedFile();
			if (cachedFile == null) return;

			Uri fileUri = FileProvider.getUriForFile(
					CyvirixApplication.instance,
					"com.cyvirix.fileprovider",
					new File(cachedFile.getPath())
			);

			try {
				final BitmapFactory.Options options = new BitmapFactory.Options();

				// The first pass reads only the dimensions without allocating pixels. A failed
				// decode leaves outHeight at -1, and images under 200 px wide keep the text
				// layout.
				options.inJustDecodeBounds = true;
				InputStream inputStream = ContentResolverHelper.openStream(fileUri);
				BitmapFactory.decodeStream(inputStream, null, options);
				closeQuietly(inputStream);

				if (options.outHeight != -1 && options.outWidth >= 200) {
					options.inJustDecodeBounds = false;
					int dimenHeight = res.getDimensionPixelSize(R.dimen.big_image_notification_max_height);
					// The sample size is fitted to the maximum height dimension in both
					// directions. The stream is reopened because the first pass consumed it.
					options.inSampleSize = AndroidUtils.calculateInSampleSize(options, dimenHeight, dimenHeight);
					inputStream = ContentResolverHelper.openStream(fileUri);

					Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
					closeQuietly(inputStream);
					if (bitmap != null) {
						NotificationCompat.BigPictureStyle imageStyle = new NotificationCompat.BigPictureStyle()
								.bigPicture(bitmap);

						if (!TextUtils.isEmpty(push.body)) {
							imageStyle.setSummaryText(push.body);
						} else if (push.direction == Push.Direction.INCOMING) {
							imageStyle.setSummaryText("");
						}

						builder.setStyle(imageStyle);
					}
				}
			} catch (FileNotFoundException e) {
				// Permission-denied (EACCES) failures and those with no message are not reported;
				// the notification keeps its text layout.
				if (e.getMessage() != null && !e.getMessage().contains("EACCES")) {
					CrashReporter.reportException(e);
				}
			}
		}
	}
}
