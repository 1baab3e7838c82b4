/*
 * Receives broadcasts asking for a local file to be uploaded and runs each upload in order on one
 * shared background thread. handleUpload checks the file, holds a wake lock and calls uploadFile.
 * uploadFile opens a session with startUpload, streams the file in pieces through uploadPiece to
 * the URLs the session lists, and then calls finishUpload. The outcome goes back to the sender as
 * a success, cancel or failure intent taken from the request's extras, and errors are also tracked
 * and reported.
 */
package com.cyvirix.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.UploadFileService;

import f4.FileUtils;
import h4.ApiClient;
import h4.ExceptionReporter;
import h4.Logger;
import h4.UploadFailedException;
import h4.WakeLockManager;

import s3.Preferences;
import t3.Analytics;
import t3.AnalyticsEvent;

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

import org.json.JSONObject;

public class UploadFileReceiver extends BroadcastReceiver {

    // use a separate thread to make the upload synchronous
    // without blocking the main thread
    private static Handler handler;

    /**
     * Fills a buffer of exactly pieceSize bytes from the shared source, looping because a single
     * read may return fewer bytes. It throws EOFException if the file ends early. It returns the
     * Call without running it, so the caller can store it before executing.
     */
    private static Call uploadPiece(String uploadUrl, int pieceSize, BufferedSource bodySource) throws IOException {
        byte[] buffer = new byte[pieceSize];

        int read = 0;

        while (read < pieceSize) {
            int getCount = bodySource.read(buffer, read, pieceSize - read);

            if (getCount == -1) {
                throw new EOFException();
            }

            read += getCount;
        }

        RequestBody body = RequestBody.create(UploadFileService.MEDIA_TYPE, buffer);
        Request request = new Request.Builder().url(uploadUrl).post(body).build();

        return CyvirixApplication.httpClient.newCall(request);
    }

    /**
     * Every path after the wake lock is acquired reaches the finally block, including the early
     * return for a cancel, so the lock is always released.
     */
    private void handleUpload(Intent intent) {
        String filePath = intent.getStringExtra("file_path");
        File inputFile = new File(filePath);

        // Check if file exists
        if (!inputFile.exists()) {
            Logger.log("File doesn't exist, cannot upload");
            return;
        }

        // Check if file is too big
        long maxSize = 9 << 20;
        if (inputFile.length() > maxSize) {
            Logger.log("File too large, skipping upload");
            return;
        }

        String fileType = intent.getStringExtra("file_type");
        // The one-minute timeout bounds how long the lock can be held if the upload hangs.
        String wakeLockId = WakeLockManager.acquire(TimeUnit.MINUTES.toMillis(1));
        try {
            UploadFileService.UploadResult result = uploadFile(inputFile, fileType);

            // Send success intent
            Intent successIntent = intent.getParcelableExtra("success_intent");
            if (successIntent != null) {
                successIntent.putExtra("file_name", result.fileName);
                successIntent.putExtra("file_type", result.fileType);
                successIntent.putExtra("file_url", result.fileUrl);
                CyvirixApplication.appContext.sendBroadcast(successIntent);
            }

            // The local copy is deleted only after the success broadcast has been sent.
            FileUtils.delete(inputFile);
        } catch (Exception e) {
            // Check if canceled
            if (e.getMessage() != null && (e.getMessage().contains("CANCEL") || e.getMessage().contains("Canceled"))) {
                Intent cancelIntent = intent.getParcelableExtra("cancel_intent");
                if (cancelIntent != null) {
                    CyvirixApplication.appContext.sendBroadcast(cancelIntent);
                    return;
                }
            }

            // The size is read here because the else branch below may delete the file, after which
            // length() would return 0.
            long fileSize = inputFile.length();
            // Send failure intent
            Intent failureIntent = intent.getParcelableExtra("failure_intent");
            if (failureIntent != null) {
                // When a failure intent exists, the file is kept and its path is passed along.
                // Only when there is none is the file deleted.
                failureIntent.putExtra("file_path", filePath);
                CyvirixApplication.appContext.sendBroadcast(failureIntent);
            } else {
                FileUtils.delete(inputFile);
            }

            // Report analytics and the exception
            AnalyticsEvent event = Analytics.newEvent("error_upload_file")
                    .putString("file_name", inputFile.getName())
                    .putLong("file_size", fileSize);

            // Only UploadException carries the failing step and HTTP status. An
            // UploadFailedException from finishUpload is tracked without them.
            if (e instanceof UploadFileService.UploadException) {
                UploadFileService.UploadException uploadException = (UploadFileService.UploadException) e;
                event.putString("call", uploadException.call);
                event.putInt("status_code", uploadException.statusCode);
            }

            event.track();
            ExceptionReporter.report(e);
        } finally {
            WakeLockManager.release(wakeLockId);
        }
    }

    /**
     * Closes the session by posting its id, signed with the API key rather than the upload key
     * used to start it. The server's data becomes the result sent in the success intent.
     */
    private static UploadFileService.UploadResult finishUpload(UploadFileService.UploadSession uploadSession) throws Exception {
        JSONObject finishRequest = new JSONObject();
        finishRequest.put("id", uploadSession.id);
        ApiClient.ApiResponse finishResponse = ApiClient.create(Preferences.getApiKey()).post(finishRequest);
        if (!finishResponse.isSuccessful()) {
            String errorMessage = "Finishing upload request failed, server returned " + finishResponse.getStatusCode() + " (" + finishResponse.getMessage() + ")";
            // The check works because errorMessage includes the server's message text.
            if (errorMessage.contains("Files is too big")) {
                throw new UploadFailedException("Upload failed, file is too big.");
            }
            throw new UploadFileService.UploadException(errorMessage, "finish_upload", finishResponse.getStatusCode());
        }
        
        return new UploadFileService.UploadResult(finishResponse.getData());
    }

    /**
     * Asks the server for a session giving the piece size and one upload URL per piece.
     */
    private static UploadFileService.UploadSession startUpload(String fileName, long fileSize, String fileType) throws Exception {
        // Create the request
        JSONObject uploadRequest = new JSONObject();
        uploadRequest.put("name", fileName);
        uploadRequest.put("size", fileSize);
        // A null or empty type is left out of the request instead of being sent.
        if (!TextUtils.isEmpty(fileType)) {
            uploadRequest.put("suggested_type", fileType);
        }

        // Start upload
        ApiClient.ApiResponse uploadResponse = ApiClient.create(Preferences.getUploadKey()).post(uploadRequest);
        if (!uploadResponse.isSuccessful()) {
            String errorMessage = "Starting upload request failed, server returned " + uploadResponse.getStatusCode() + " (" + uploadResponse.getMessage() + ")";
            throw new UploadFileService.UploadException(errorMessage, "start_upload", uploadResponse.getStatusCode());
        }

        // Parse the data
        return new UploadFileService.UploadSession(uploadResponse.getData());
    }

    /**
     * len holds the bytes not yet sent. Example: a 2,500,000-byte file with a 1,000,000-byte piece
     * size and three URLs sends 1,000,000, then 1,000,000, then 500,000 bytes. The source is
     * closed whether the loop finishes or throws.
     */
    private UploadFileService.UploadResult uploadFile(File file, String fileType) throws Exception {
        UploadFileService.UploadState uploadState = new UploadFileService.UploadState();

        // Start upload session
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            UploadFileService.UploadSession session = startUpload(file.getName(), file.length(), fileType);

            long len = file.length();
            for (String url : session.uploadUrls) {
                // Cancellation is checked only between pieces, so a piece already being sent
                // finishes first.
                if (uploadState.cancelled) {
                    throw new IOException("Canceled");
                }

                // Determine how much to send
                int pieceSize = (int) Math.min(len, session.pieceSize);

                // Upload it
                Call call = uploadPiece(url, pieceSize, source);
                uploadState.call = call;
                Response r = call.execute();

                // Check if it's successful
                String responseBody = r.body().string();
                if (!r.isSuccessful()) {
                    String errorMessage = "Uploading piece failed, server returned " + r.code() + " (" + responseBody + ")";
                    throw new UploadFileService.UploadException(errorMessage, "upload_piece", r.code());
                }

                // Update len now
                len -= pieceSize;
            }

            return finishUpload(session);
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (intent == null) {
            return;
        }

        // onReceive runs on the main thread. The single handler thread is created lazily and
        // reused, so queued uploads run one after another.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("LogWriter");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        handler.post(() -> {
            handleUpload(intent);
        });
    }
}
