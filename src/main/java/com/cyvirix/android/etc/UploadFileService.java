/*
 * Uploads a file in pieces while showing a foreground progress notification that the user can tap
 * to cancel. Success, cancellation or failure is reported through intents supplied in the request.
 * onHandleIntent calls uploadFile, which opens a session with startUpload, posts each piece
 * through uploadPiece and closes with finishUpload. Each piece is wrapped in ProgressRequestBody,
 * so the bytes written drive the progress bar. An UploadState shared by the per-upload cancel
 * receiver and the upload loop holds the cancel flag and the call in flight.
 */
package com.cyvirix.android.etc;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.NotificationPoster;

import app.analytics.Analytics;
import app.analytics.Event;
import app.resources.ApiClient;
import service.DownloadTask;
import app.sync2.FileCopyTask;
import app.util.HttpClient;
import app.util.Logger;
import app.util.PendingIntents;
import app.util.WrappedException;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileService extends DownloadTask {
	public static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

	/**
	 * Buffers exactly size bytes, looping over short reads and throwing EOFException if the file
	 * ends early. Each block written from the resulting body is reported to listener.
	 */
	private static Call uploadPiece(String url, int size, BufferedSource source,
			ProgressRequestBody.ProgressListener listener) throws IOException {
		byte[] bytes = new byte[size];
		int read;

		for (int offset = 0; offset < size; offset += read) {
			read = source.read(bytes, offset, size - offset);

			if (read == -1) {
				throw new EOFException();
			}
		}

		ProgressRequestBody body = new ProgressRequestBody(bytes, listener);
		Request request = new Request.Builder().url(url).post(body).build();
		return CyvirixApplication.timeoutClient.newCall(request);
	}

	/**
	 * Closes the session by id and parses the stored file's name, type and URL. The server's
	 * too-big text becomes a WrappedException with a fixed message, so onHandleIntent's analytics
	 * event gets no call or status code for it.
	 */
	private static UploadedFile finishUpload(UploadSession session) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("id", session.id);

		HttpClient.ApiResponse response = HttpClient.newAuthorizedRequest(ApiClient.finishUploadUrl())
				.send(body);

		if (response.isSuccessful()) {
			return new UploadedFile(response.getJson());
		}
		else {
			String message = "Finishing upload request failed, server returned " 
					+ response.getStatusCode() + " (" + response.readBody() + ")";

			if (message.contains("Files is too big")) {
				throw new WrappedException("Upload failed, file is too big.");
			}

			throw new UploadRequestException(message, "finish_upload", response.getStatusCode());
		}
	}

	/**
	 * Sends the name, the byte size and, when non-empty, the suggested type. The reply is parsed
	 * into the session id, piece size and piece URLs.
	 */
	private static UploadSession startUpload(String fileName, long length, String fileType) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("name", fileName);
		body.put("size", length);

		if (!TextUtils.isEmpty(fileType)) {
			body.put("suggested_type", fileType);
		}

		HttpClient.ApiResponse response = HttpClient.newAuthorizedRequest(ApiClient.startUploadUrl())
				.send(body);

		if (response.isSuccessful()) {
			return new UploadSession(response.getJson());
		}
		else {
			String message = "Starting upload request failed, server returned " 
					+ response.getStatusCode() + " (" + response.readBody() + ")";

			throw new UploadRequestException(message, "start_upload", response.getStatusCode());
		}
	}

	/**
	 * The cancel receiver and the notification are set up before any network work. The finally
	 * block undoes both, whether the upload completes, fails or is cancelled.
	 */
	private UploadedFile uploadFile(File file, String fileType, final boolean doNotification) throws JSONException {
		final UploadState state = new UploadState();

		// The flag ends the upload with "Canceled" before the next piece, and cancel() aborts the
		// piece in flight, so execute() throws. The handler's "Canceled" message check recognises both.
		BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.logInfo("Cancel file upload request received");

				try {
					state.cancelled = true;

					if (state.call != null) {
						state.call.cancel();
					}

					stopForeground(true);
				}
				catch (Exception ex) {
					return;
				}
			}
		};

		// The random suffix gives each upload its own action, so a tap cancels only the upload
		// whose notification was tapped.
		String cancelAction = "cancel_upload_" + UUID.randomUUID();
		IntentFilter cancelIntentFilter = new IntentFilter(cancelAction);
		CyvirixApplication.instance.registerReceiver(cancelReceiver, cancelIntentFilter);
		Intent cancelIntent = new Intent(cancelAction);
		PendingIntent cancelPendingIntent = PendingIntents.createBroadcast(CyvirixApplication.instance, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		final NotificationCompat.Builder builder = NotificationPoster.createBuilder()
				.setContentTitle(getString(R.string.label_pushing_file))
				.setContentText(getString(R.string.desc_tap_to_cancel))
				.setPriority(-1)
				.setContentIntent(cancelPendingIntent)
				.setProgress(100, 0, false)
				.setCategory("progress")
				.setChannelId("default");

		// Every progress update below reuses notification id 7, so each startForeground call
		// replaces the same notification.
		if (doNotification) {
			startForeground(7, builder.build());
		}

		try {
			try (BufferedSource source = Okio.buffer(Okio.source(file))) {
				UploadSession session = startUpload(file.getName(), file.length(), fileType);
				final int totalSize = (int) file.length();

				ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
					// Starts at zero, so the first progress report always refreshes the
					// notification.
					private long lastUpdate;
					private int uploaded;

					@Override public void onProgress(int length) {
						uploaded += length;

						if (!doNotification) {
							return;
						}

						if (uploaded < totalSize) {
							long millis = System.currentTimeMillis();

							// Refresh the progress notification at most once per second
							if (millis - lastUpdate > 1000) {
								// For example, 3 MB written of 10 MB gives floor(30.0) = 30
								// percent.
								int progress = (int) Math.floor((float) uploaded / totalSize * 100);
								builder.setProgress(100, progress, false);
								startForeground(7, builder.build());
								lastUpdate = millis;
							}
						}
						else {
							// Once every byte is written, the bar is set to 100 without waiting
							// for the throttle.
							builder.setProgress(100, 100, false);
							startForeground(7, builder.build());
						}
					}
				};

				long remainingLength = file.length();

				for (String pieceUrl : session.pieceUrls) {
					if (state.cancelled) {
						throw new IOException("Canceled");
					}

					int size = (int) Math.min(remainingLength, session.pieceSize);
					state.call = uploadPiece(pieceUrl, size, source, progressListener);
					Response response = state.call.execute();
					String responseBody = response.body().string();

					if (!response.isSuccessful()) {
						String message = "Uploading piece failed, server returned " 
								+ response.code() + " (" + responseBody + ")";

						throw new UploadRequestException(message, "upload_piece", response.code());
					}

					remainingLength -= size;
				}

				return finishUpload(session);
			}
		}
		catch (IOException ex) {
			// The method declares only JSONException, so the IOException is rethrown unchecked.
			// onHandleIntent still catches it as an Exception.
			throw sneakyThrow(ex);
		}
		finally {
			CyvirixApplication.instance.unregisterReceiver(cancelReceiver);
			stopForeground(true);
		}
	}

	/**
	 * Returns quietly for a path that doesn't exist. On success the success_intent gets the file's
	 * name, type and URL, and the local file is cleaned up. On failure, the cancel, failure or
	 * cleanup path is chosen and an analytics event is sent. The exception is then rethrown unless
	 * it is a FileNotFoundException.
	 */
	@Override protected void onHandleIntent(Intent intent) throws JSONException {
		String filePath = intent.getStringExtra("file_path");
		File file = new File(filePath);

		if (!file.exists()) {
			Logger.logInfo("File doesn't exist, cannot upload");
			return;
		}

		String fileType = intent.getStringExtra("file_type");

		try {
			UploadedFile uploadedFile = uploadFile(file, fileType, true);
			Intent intent1 = intent.getParcelableExtra("success_intent");

			if (intent1 != null) {
				intent1.putExtra("file_name", uploadedFile.fileName);
				intent1.putExtra("file_type", uploadedFile.fileType);
				intent1.putExtra("file_url", uploadedFile.fileUrl);
				sendBroadcast(intent1);
			}

			FileCopyTask.cleanUpFile(file);
		}
		catch (Exception ex) {
			Logger.logInfo(Log.getStackTraceString(ex));
			long fileSize = file.length();

			// A cancel with no cancel_intent falls through to the failure handling.
			if (ex.getMessage() != null && (ex.getMessage().contains("CANCEL") || ex.getMessage().contains("Canceled"))) {
				Intent intent1 = intent.getParcelableExtra("cancel_intent");

				if (intent1 != null) {
					intent1.putExtra("file_path", filePath);
					sendBroadcast(intent1);
					return;
				}
			}

			Intent intent1 = intent.getParcelableExtra("failure_intent");

			if (intent1 != null) {
				intent1.putExtra("file_path", filePath);
				sendBroadcast(intent1);
			}
			else {
				FileCopyTask.cleanUpFile(file);
			}

			Event event = Analytics.newEvent("error_upload_file")
					.putString("file_name", file.getName())
					.putLong("file_size", fileSize);

			if (ex instanceof UploadRequestException) {
				UploadRequestException uploadRequestException = (UploadRequestException) ex;
				event.putString("call", uploadRequestException.call);
				event.putInt("status_code", uploadRequestException.statusCode);
			}

			event.send();

			if (ex instanceof FileNotFoundException) {
				Logger.logInfo(Log.getStackTraceString(ex));
			}
			else {
				// Compiles under throws JSONException because of Java's precise rethrow:
				// JSONException is the only checked exception the try block can throw.
				throw ex;
			}
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast a no-op at runtime, so the checked exception escapes. The
		// RuntimeException return type lets callers write throw sneakyThrow(ex).
		throw (T) thrown;
	}

	/**
	 * Request body over one in-memory piece that reports each block it writes to a
	 * ProgressListener.
	 */
	private static class ProgressRequestBody extends RequestBody {
		final byte[] bytes;
		final ProgressListener listener;

		ProgressRequestBody(byte[] bytes, ProgressListener listener) {
			this.bytes = bytes;
			this.listener = listener;
		}

		@Override public long contentLength() {
			return bytes.length;
		}

		@Override public MediaType contentType() {
			return OCTET_STREAM;
		}

		@Override public void writeTo(BufferedSink sink) throws IOException {
			// Writes in 8192-byte blocks and flushes after each, so progress follows the bytes
			// handed to the sink. A 20000-byte piece is written as 8192, 8192 and 3616.
			final int blockSize = 8192;

			for (int position = 0; position < contentLength(); position += blockSize) {
				int bytesWritten = (int) Math.min(contentLength() - position, blockSize);
				sink.write(bytes, position, bytesWritten);
				listener.onProgress(bytesWritten);
				sink.flush();
			}
		}

		public interface ProgressListener {
			void onProgress(int length);
		}
	}

	/**
	 * Records which step failed (start_upload, upload_piece or finish_upload) and the HTTP status
	 * for the analytics event.
	 */
	public static class UploadRequestException extends WrappedException {
		public final String call;
		public final int statusCode;

		public UploadRequestException(String message, String call, int statusCode) {
			super(message);
			this.call = call;
			this.statusCode = statusCode;
		}
	}

	public static class UploadState {
		/**
		 * Volatile so that a write from the cancel receiver is seen by the upload loop, whichever
		 * thread runs it.
		 */
		public volatile boolean cancelled;
		public volatile Call call;
	}

	public static class UploadedFile {
		public final String fileName;
		public final String fileType;
		public final String fileUrl;

		public UploadedFile(JSONObject json) throws JSONException {
			fileName = json.getString("file_name");
			fileType = json.getString("file_type");
			fileUrl = json.getString("file_url");
		}
	}

	public static class UploadSession {
		public final String id;
		public final int pieceSize;
		public final String[] pieceUrls;

		/**
		 * Reads the session id, the byte size of each piece and the ordered piece URLs. Any
		 * missing key throws JSONException.
		 */
		public UploadSession(JSONObject json) throws JSONException {
			id = json.getString("id");
			pieceSize = json.getInt("piece_size");
			JSONArray jsonArray = json.getJSONArray("piece_urls");
			pieceUrls = new String[jsonArray.length()];

			for (int i = 0; i < jsonArray.length(); i++) {
				pieceUrls[i] = jsonArray.getString(i);
			}
		}
	}
}
