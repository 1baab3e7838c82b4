package com.cyvirix.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.UploadFileService;

import java.io.EOFException;
import java.io.File;
import java.util.concurrent.TimeUnit;

import app.sms.tasks.MmsUploadTask;

import app.resources.ApiClient;
import app.sync2.FileCopyTask;
import app.util.HttpClient;
import app.util.Logger;
import app.util.WakeLocks;
import app.util.WrappedException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

public class UploadMmsReceiver extends BroadcastReceiver {
    private static Handler handler;

    /**
     * Uploads "file_path" to a URL obtained from the MMS URL endpoint. On success it broadcasts
     * "success_intent" with the view URL and deletes the file. On any failure it broadcasts
     * "failure_intent" with the path and keeps the file. The file is deleted on failure only when
     * no failure intent was given.
     */
    public static void upload(Intent intent) {
        uploadMms(intent);
    }

    private static void uploadMms(Intent intent) {
        final String filePath = intent.getStringExtra("file_path");
        // "file_path" must be present, since new File(null) throws NullPointerException.
        File file = new File(filePath);

        if (!file.exists()) {
            Logger.logInfo("File doesn't exist, cannot upload");
            return;
        }

        // 9 MB limit
        if (file.length() > 9437184L) {
            Logger.logInfo("MMS too large, skipping upload");
            return;
        }

        // This lock is released in finally on every path after this point. The early returns above
        // never take it.
        String wakeLock = WakeLocks.acquireWakeLock(TimeUnit.MINUTES.toMillis(1));
        try {
            String fileType = intent.getStringExtra("file_type");

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("size", file.length());
            jsonRequest.put("mimeType", fileType);

            HttpClient.HttpResponse response = HttpClient.newAuthorizedRequest(ApiClient.mmsUrls()).post(jsonRequest);

            if (response.getStatusCode() != 200) {
                throw new WrappedException("MMSURLS returned non-200 response");
            }

            JSONObject uploadUrls = new JSONObject(response.readBody());
            final String uploadUrl = uploadUrls.optString("uploadUrl");
            final String viewUrl = uploadUrls.optString("viewUrl");

            try (BufferedSource fileSource = Okio.buffer(Okio.source(file))) {
                // The int cast cannot overflow because the size check caps length at 9437184
                // bytes. The whole file is held in memory.
                byte[] data = new byte[(int) file.length()];

                int bytesWritten = 0;
                while (bytesWritten < data.length) {
                    int bytesRead = fileSource.read(data, bytesWritten, data.length - bytesWritten);
                    // A file that shrank after length() was read ends here. The EOFException is
                    // sent to the failure path.
                    if (bytesRead == -1)
                        throw new EOFException();

                    bytesWritten += bytesRead;
                }

                Request request = new Request.Builder()
                        .url(uploadUrl)
                        .put(RequestBody.create(null, data))
                        .header("Content-Type", fileType)
                        .header("Cache-Control", "public,max-age=86400,immutable")
                        .build();
                Response result = CyvirixApplication.timeoutClient.newCall(request).execute();
                result.body().string();
                if (result.code() != 200)
                    throw new UploadFileService.UploadRequestException("Uploading MMS failed, server returned " + result.code() + " (" + result.body() + ")", "mms", result.code());
            }

            Intent successIntent = intent.getParcelableExtra("success_intent");
            if (successIntent != null) {
                successIntent.putExtra("file_type", fileType);
                successIntent.putExtra("file_url", viewUrl);
                CyvirixApplication.instance.sendBroadcast(successIntent);
            }

            // The file is deleted only after the success broadcast has been sent.
            FileCopyTask.cleanUpFile(file);
        } catch (Exception e) {
            // Non-200 responses, JSON errors and I/O errors all land here. The failure receiver
            // gets the path and is left to handle the file.
            Intent failureIntent = intent.getParcelableExtra("failure_intent");
            if (failureIntent != null) {
                failureIntent.putExtra("file_path", filePath);
                CyvirixApplication.instance.sendBroadcast(failureIntent);
            } else {
                FileCopyTask.cleanUpFile(file);
            }
        } finally {
            WakeLocks.releaseWakeLock(wakeLock);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        // All uploads run one at a time, in order, on a single HandlerThread. It is started lazily
        // on the first broadcast and is not quit here.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("UploadMmsThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        handler.post(new MmsUploadTask(intent));
    }
}
