/*
 * Asks the server to delete an uploaded file. requestFileDelete starts the service with the file
 * URL as EXTRA_TEXT, and processIntent posts it as file_url to the delete-file endpoint without
 * checking the reply's status.
 */
package com.cyvirix.android.etc;

import android.content.Intent;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.substruct.util.L;

import app.util.HttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFileService extends BaseIntentService {
    @Override protected final void processIntent(Intent intent) throws IOException, JSONException {
        String fileUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
        JSONObject object = new JSONObject();
        object.put("file_url", fileUrl);
        L.info("Deleting " + fileUrl);
        HttpClient.newAuthorizedRequest(ApiEndpoints.getDeleteFileUrl()).post(object);
    }

    public static void requestFileDelete(String fileUrl) {
        Intent intent = new Intent(CyvirixApplication.instance, DeleteFileService.class);
        intent.putExtra(Intent.EXTRA_TEXT, fileUrl);
        CyvirixApplication.instance.startService(intent);
    }
}
