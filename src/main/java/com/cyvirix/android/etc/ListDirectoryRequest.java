/*
 * Answers a remote directory listing request when "remote_files_enabled" is set. It resolves the
 * requested path, builds one JSON entry for each visible child, and posts the result as a
 * "remote_directory" ephemeral targeted at "stream". The path "~" stands for the external storage
 * directory in both directions: a requested "~" is listed from that directory, and a child or
 * parent equal to it is reported back as "~". An empty path yields a single drive entry instead of
 * a listing. startListDirectory puts the path into the intent that processIntent reads.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.resources.ApiClient;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import app.util.HttpClient;
import app.util.EndToEndCrypto;
import app.util.StringUtils;
import app.sync2.FileComparator;
import app.util.Prefs;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import crypto.CryptoException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDirectoryRequest extends BaseIntentService {

    @Override
    protected final void processIntent(Intent intent) throws IOException, CryptoException, JSONException {
        if (Prefs.getBoolean("remote_files_enabled")) {
            String filePath = StringUtils.firstNonEmpty(new CharSequence[]{intent.getStringExtra("file_path")});
            String realPath = filePath;
            // Only the local lookup uses the expanded path, while the reply's "path" field keeps
            // the path as requested, so a request for "~" is answered with "~".
            if (filePath.equals("~")) {
                realPath = Environment.getExternalStorageDirectory().getPath();
            }
            JSONArray listing = new JSONArray();
            String parentPath = null;
            // An empty path is the root of the remote browser. The reply holds one synthetic
            // directory named "/" with an empty path and marked as a drive, and it has no
            // parent_path because parentPath stays null.
            if (TextUtils.isEmpty(realPath)) {
                JSONObject driveContent = new JSONObject();
                driveContent.put("path", "");
                driveContent.put("name", "/");
                driveContent.put("is_directory", true);
                driveContent.put("is_drive", true);
                driveContent.put("modified", System.currentTimeMillis() / 1000);
                listing.put(driveContent);
            } else {
                File file = new File(realPath);
                // listFiles returns null when the path is not a readable directory; the listing is
                // then sent empty, but the parent is still worked out below.
                File[] files = file.listFiles();
                if (files != null) {
                    // Arrays.asList is backed by the array, so sorting the list sorts files in
                    // place before the loop reads it.
                    Collections.sort(Arrays.asList(files), new FileComparator());
                    for (File child : files) {
                        if (!child.isHidden()) {
                            boolean directory = child.isDirectory();
                            JSONObject childJson = new JSONObject();
                            if (child.getPath().equals(Environment.getExternalStorageDirectory().getPath())) {
                                childJson.put("path", "~");
                            } else {
                                childJson.put("path", child.getPath());
                            }
                            childJson.put("name", child.getName());
                            childJson.put("is_directory", directory);
                            // Times are sent in whole seconds, so a lastModified of 5,999 ms
                            // becomes 5.
                            childJson.put("modified", child.lastModified() / 1000);
                            // Only files carry a mime type and size, and the type falls back to
                            // application/octet-stream when no type is found.
                            if (!directory) {
                                childJson.put("mime_type", StringUtils.firstNonEmpty(new CharSequence[]{CopyFileService.getMimeType(Uri.fromFile(child)), "application/octet-stream"}));
                                childJson.put("size", child.length());
                            }
                            listing.put(childJson);
                        }
                    }
                }
                parentPath = file.getParent();
            }
            JSONObject remoteListing = new JSONObject();
            remoteListing.put("type", "remote_directory");
            remoteListing.put("source_device_iden", Prefs.getString("device_iden"));
            remoteListing.put("source_user_iden", Prefs.getString("user_iden"));
            remoteListing.put("path", filePath);
            remoteListing.put("contents", listing);
            // The parent is left out when it is empty or equals the listed path. When listing a
            // folder directly inside external storage, the parent equals the storage path and is
            // reported as "~".
            if (!TextUtils.isEmpty(parentPath) && !parentPath.equals(realPath)) {
                if (parentPath.equals(Environment.getExternalStorageDirectory().getPath())) {
                    remoteListing.put("parent_path", "~");
                } else {
                    remoteListing.put("parent_path", parentPath);
                }
            }
            JSONObject remoteListingWrapper = new JSONObject();
            remoteListingWrapper.put("type", "push");
            // With encryption on, the entire listing, including its "type", is replaced by the
            // ciphertext and an "encrypted" flag.
            if (EndToEndCrypto.isEncryptionEnabled()) {
                JSONObject encrypted = new JSONObject();
                encrypted.put("encrypted", true);
                encrypted.put("ciphertext", EndToEndCrypto.encrypt(remoteListing.toString()));
                remoteListingWrapper.put("push", encrypted);
            } else {
                remoteListingWrapper.put("push", remoteListing);
            }
            JSONArray targets = new JSONArray();
            targets.put("stream");
            remoteListingWrapper.put("targets", targets);
            HttpClient.newAuthorizedRequest(ApiClient.getEphemeralsUrl()).post(remoteListingWrapper);
        }
    }

    public static void startListDirectory(String path) {
        Intent intent = new Intent(CyvirixApplication.instance, ListDirectoryRequest.class);
        intent.putExtra("file_path", path);
        CyvirixApplication.instance.startService(intent);
    }

}
