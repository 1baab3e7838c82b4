/*
 * Lists a local directory and, when "remote_files_enabled" is on, posts the listing as an
 * ephemeral push to the "stream" target. "~" stands for the external storage root in both
 * directions: an incoming "~" is resolved to it, and entries or a parent equal to that root are
 * reported as "~". An empty path yields a single root entry instead of a listing. The whole
 * payload is encrypted when end-to-end encryption is enabled.
 */
package app.sync2;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

import app.resources.ApiClient;
import app.util.AccountUtil;
import app.util.AccountUtil.UserSettings;
import app.util.BackgroundTask;
import app.util.EndToEndCrypto;
import app.util.HttpClient;
import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFilesTask extends BackgroundTask {

    private final String path;

    public ListFilesTask(String path) {
        this.path = StringUtils.firstNonEmpty(path);
    }

    public static int compareFiles(File left, File right) {
        return compareByTypeAndName(left, right);
    }

    /**
     * Directories sort before files, so directory "b" comes before file "A"; otherwise names
     * compare ignoring case, so "a.txt" comes before "B.txt".
     */
    private static int compareByTypeAndName(File left, File right) {
        if (left.isDirectory() != right.isDirectory()) {
            return left.isDirectory() ? -1 : 1;
        }

        return left.getName().compareToIgnoreCase(right.getName());
    }

    @Override
    protected void performWork() throws JSONException {
        if (!UserSettings.getBoolean("remote_files_enabled")) {
            return;
        }

        // The resolved path is used only to read the disk; the payload's "path" echoes the value
        // as it was requested.
        String path = this.path.equals("~") ? Environment.getExternalStorageDirectory().getPath() : this.path;

        JSONArray files = new JSONArray();

        String parentDir = null;
        if (TextUtils.isEmpty(path)) {
            // This pseudo-entry has an empty path, and parentDir stays null, so no parent_path is
            // sent.
            JSONObject drive = new JSONObject();
            drive.put("path", "");
            drive.put("name", "/");
            drive.put("is_directory", true);
            drive.put("is_drive", true);
            drive.put("modified", System.currentTimeMillis() / 1000);
            files.put(drive);
        } else {
            File directory = new File(path);

            // listFiles returns null for a non-directory or an unreadable path, which sends an
            // empty listing while the parent is still reported.
            File[] contents = directory.listFiles();
            if (contents != null) {
                Arrays.sort(contents, new FileComparator());
                for (File file : contents) {
                    if (!file.isHidden()) {
                        boolean isDirectory = file.isDirectory();

                        JSONObject entry = new JSONObject();
                        if (file.getPath().equals(Environment.getExternalStorageDirectory().getPath())) {
                            entry.put("path", "~");
                        } else {
                            entry.put("path", file.getPath());
                        }

                        entry.put("name", file.getName());
                        entry.put("is_directory", isDirectory);
                        // lastModified is in milliseconds and is sent as whole seconds, so 1500 ms
                        // becomes 1.
                        entry.put("modified", file.lastModified() / 1000);

                        if (!isDirectory) {
                            // Only files carry a MIME type, falling back to
                            // application/octet-stream, and a size in bytes.
                            String mimeType = StringUtils.firstNonEmpty(FileCopyTask.getMimeType(Uri.fromFile(file)), "application/octet-stream");
                            entry.put("mime_type", mimeType);
                            entry.put("size", file.length());
                        }

                        files.put(entry);
                    }
                }
            }

            parentDir = directory.getParent();
        }

        JSONObject data = new JSONObject();
        data.put("type", "remote_directory");
        data.put("source_device_iden", AccountUtil.getDeviceIden());
        data.put("source_user_iden", AccountUtil.getUserIden());
        data.put("path", this.path);
        data.put("contents", files);

        // parent_path is left out when there is no parent, as for "/", or when it equals the path.
        // A child of the external storage root reports "~".
        if (!TextUtils.isEmpty(parentDir) && !parentDir.equals(path)) {
            if (parentDir.equals(Environment.getExternalStorageDirectory().getPath())) {
                data.put("parent_path", "~");
            } else {
                data.put("parent_path", parentDir);
            }
        }

        JSONObject json = new JSONObject();
        json.put("type", "push");
        // With encryption on, only "encrypted" and "ciphertext" are sent, so the
        // "remote_directory" type is hidden too.
        if (EndToEndCrypto.isEncryptionEnabled()) {
            JSONObject push = new JSONObject();
            push.put("encrypted", true);
            push.put("ciphertext", EndToEndCrypto.encrypt(data.toString()));
            json.put("push", push);
        } else {
            json.put("push", data);
        }

        JSONArray targets = new JSONArray();
        targets.put("stream");
        json.put("targets", targets);

        HttpClient.newAuthorizedRequest(ApiClient.ephemeralsUrl()).post(json);
    }

}
