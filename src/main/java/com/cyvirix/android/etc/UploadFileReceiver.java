/*
 * Uploads a file named by a broadcast intent in three steps: start a server session, post each
 * piece to the URL the server hands out, then finish. The outcome is reported by broadcasting the
 * success, cancel or failure intent carried in the request. onReceive queues the work on a
 * background thread, and runUpload is the static way in to the private handleUpload. handleUpload
 * holds a wake lock while uploadFile calls startUpload, uploadPiece and finishUpload in that
 * order. Failures also go to analytics and the crash reporter.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;

import app.analytics.Analytics;
import app.analytics.Event;
import app.resources.ApiClient;
import push.UploadRunnable;
import app.sync2.FileCopyTask;
import app.util.CrashReporter;
import app.util.HttpClient;
import app.util.Logger;
import app.util.WakeLocks;
import app.util.WrappedException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileReceiver extends BroadcastReceiver {
	/**
	 * Static and created on the first onReceive, then reused. Every upload from any instance of
	 * this receiver therefore runs one at a time on the same thread, in arrival order.
	 */
	private static Handler handler;

	/**
	 * Lets code outside the class run the private handleUpload for a received intent.
	 */
	public static void runUpload(UploadFileReceiver receiver, Intent intent) {
		receiver.handleUpload(intent);
	}

	/**
	 * Reads exactly size bytes into memory, looping because one read may return fewer bytes than
	 * asked. It throws EOFException if the file ends first. The returned call has not been
	 * executed yet.
	 */
	private static Call uploadPiece(String url, int size, BufferedSource source) throws IOException {
		byte[] bytes = new byte[size];
		int read;

		for (int offset = 0; offset < size; offset += read) {
			read = source.read(bytes, offset, size - offset);

			if (read == -1) {
				throw new EOFException();
			}
		}

		RequestBody body = RequestBody.create(UploadFileService.OCTET_STREAM, bytes);
		Request request = new Request.Builder().url(url).post(body).build();
		return CyvirixApplication.networkClient.newCall(request);
	}

	/**
	 * Asks the server to close the session and returns the name, type and URL it reports. A
	 * failure containing the too-big text becomes a plain WrappedException, so handleUpload's
	 * analytics event gets no call or status code for it.
	 */
	private static UploadFileService.UploadedFile finishUpload(UploadFileService.UploadSession session) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("id", session.id);

		HttpClient.ApiResponse response = HttpClient.newAuthorizedRequest(ApiClient.finishUploadUrl())
				.send(body);

		if (response.isSuccessful()) {
			return new UploadFileService.UploadedFile(response.getJson());
		}
		else {
			String message = "Finishing upload request failed, server returned " 
					+ response.getStatusCode() + " (" + response.readBody() + ")";

			if (message.contains("Files is too big")) {
				throw new WrappedException("Upload failed, file is too big.");
			}

			throw new UploadFileService.UploadRequestException(message, "finish_upload", response.getStatusCode());
		}
	}

	/**
	 * Opens a session from the name and byte size, adding suggested_type only when fileType is
	 * neither null nor empty. The reply gives the session id, the piece size and the piece URLs.
	 */
	private static UploadFileService.UploadSession startUpload(String fileName, long length, String fileType) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("name", fileName);
		body.put("size", length);

		if (!TextUtils.isEmpty(fileType)) {
			body.put("suggested_type", fileType);
		}

		HttpClient.ApiResponse response = HttpClient.newAuthorizedRequest(ApiClient.startUploadUrl())
				.send(body);

		if (response.isSuccessful()) {
			return new UploadFileService.UploadSession(response.getJson());
		}
		else {
			String message = "Starting upload request failed, server returned " 
					+ response.getStatusCode() + " (" + response.readBody() + ")";

			throw new UploadFileService.UploadRequestException(message, "start_upload", response.getStatusCode());
		}
	}

	private UploadFileService.UploadedFile uploadFile(File file, String fileType) throws IOException, JSONException {
		UploadFileService.UploadState state = new UploadFileService.UploadState();

		try (BufferedSource source = Okio.buffer(Okio.source(file))) {
			UploadFileService.UploadSession session = startUpload(file.getName(), file.length(), fileType);
			// Kept as a long so files larger than 2 GB are counted correctly.
			long remainingLength = file.length();

			// The file is sent piece by piece to the URLs handed out by the server
			for (String pieceUrl : session.pieceUrls) {
				if (state.cancelled) {
					break;
				}

				// Every piece is pieceSize bytes except the last, which takes what remains. For a
				// 10 MB file with 4 MB pieces this gives 4, 4 and 2 MB. The int cast holds because
				// the minimum never exceeds pieceSize.
				int size = (int) Math.min(remainingLength, session.pieceSize);
				state.call = uploadPiece(pieceUrl, size, source);
				Response response = state.call.execute();
				String responseBody = response.body().string();

				if (!response.isSuccessful()) {
					String message = "Uploading piece failed, server returned " 
							+ response.code() + " (" + responseBody + ")";

					throw new UploadFileService.UploadRequestException(message, "upload_piece", response.code());
				}

				remainingLength -= size;
			}

			return finishUpload(session);
		}
	}

	/**
	 * Intents with no payload are dropped. Everything else goes to the handler, so the upload does
	 * not run on the main thread that calls onReceive.
	 */
	@Override public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		if (handler == null) {
			HandlerThread handlerThread = new HandlerThread("UploadFileThread");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}

		handler.post(new UploadRunnable(this, intent));
	}

	/**
	 * A missing file_path extra makes new File throw NullPointerException. A path that doesn't
	 * exist returns before the wake lock is taken, so finally only releases a lock that was
	 * acquired.
	 */
	private void handleUpload(Intent intent) {
		String filePath = intent.getStringExtra("file_path");
		File file = new File(filePath);

		if (!file.exists()) {
			Logger.logInfo("File doesn't exist, cannot upload");
			return;
		}

		String fileType = intent.getStringExtra("file_type");
		String wakeLockToken = WakeLocks.acquireWakeLock(TimeUnit.MINUTES.toMillis(1));

		try {
			UploadFileService.UploadedFile uploadedFile = uploadFile(file, fileType);
			Intent intent1 = intent.getParcelableExtra("success_intent");

			if (intent1 != null) {
				intent1.putExtra("file_name", uploadedFile.fileName);
				intent1.putExtra("file_type", uploadedFile.fileType);
				intent1.putExtra("file_url", uploadedFile.fileUrl);
				CyvirixApplication.instance.sendBroadcast(intent1);
			}

			FileCopyTask.cleanUpFile(file);
		}
		catch (Exception ex) {
			// Cancellation is recognised only by the exception message. Without a cancel_intent, a
			// cancel falls through to the failure handling below.
			if (ex.getMessage() != null && (ex.getMessage().contains("CANCEL") || ex.getMessage().contains("Canceled"))) {
				Intent intent1 = intent.getParcelableExtra("cancel_intent");

				if (intent1 != null) {
					intent1.putExtra("file_path", filePath);
					CyvirixApplication.instance.sendBroadcast(intent1);
					return;
				}
			}

			// Measured before the failure branch may hand the file to cleanUpFile.
			long fileSize = file.length();
			Intent intent1 = intent.getParcelableExtra("failure_intent");

			// With a failure_intent the file is left for that intent's receiver; without one it is
			// cleaned up here.
			if (intent1 != null) {
				intent1.putExtra("file_path", filePath);
				CyvirixApplication.instance.sendBroadcast(intent1);
			}
			else {
				FileCopyTask.cleanUpFile(file);
			}

			Event event = Analytics.newEvent("error_upload_file")
					.putString("file_name", file.getName())
					.putLong("file_size", fileSize);

			if (ex instanceof UploadFileService.UploadRequestException) {
				UploadFileService.UploadRequestException uploadRequestException = (UploadFileService.UploadRequestException) ex;
				event.putString("call", uploadRequestException.call);
				event.putInt("status_code", uploadRequestException.statusCode);
			}

			event.send();
			CrashReporter.reportException(ex);
		}
		finally {
			WakeLocks.releaseWakeLock(wakeLockToken);
		}
	}
}
