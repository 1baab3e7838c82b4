/*
 * A note push for an uploaded file. Sharing, viewing and the chooser all depend on a local copy
 * found by getLocalUri, and without that copy they return null or false. getThumbnailUrl builds
 * the thumbnail address from imageUrl by appending fixed query parameters.
 */
package com.cyvirix.android.models.pushes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.substruct.util.KV;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file push. Its downloaded copy, if any, is tracked in KV under "push_" + iden.
 */
public class FilePush extends NotePush {
    public final String fileName;
    public final String fileType;
    public final String fileUrl;
    public final String imageUrl;

    private FilePush(NotePush push, String fileName, String fileType, String fileUrl, String imageUrl) {
        super(push);
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileUrl = fileUrl;
        this.imageUrl = imageUrl;
    }

    @Override
    public final Intent getShareIntent() {
        // Returns null when there is no local copy, so callers must handle the case where no share
        // is possible.
        if (getLocalUri() == null) {
            return null;
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType(fileType);
            intent.putExtra(Intent.EXTRA_STREAM, getLocalUri());
            // The remote URL travels as a file_url extra next to the local stream.
            intent.putExtra("file_url", fileUrl);
            return intent;
        }
    }

    public final Uri getLocalUri() {
        String uri = KV.getString("push_" + iden);
        if (uri != null) {
            Uri localUri = Uri.parse(uri);
            // Only the path of the stored URI is checked on disk.
            File localFile = new File(localUri.getPath());
            if (localFile.exists()) {
                return localUri;
            } else {
                // A stale entry whose file is gone is cleared, so later calls skip the parse and
                // the file check.
                KV.setString("push_" + iden, null);
            }
        }

        return null;
    }

    /**
     * Gets the URL to a thumbnail of this file.
     * @return A thumbnail url. Will be an empty string if the push contains no thumbnail.
     */
    public final String getThumbnailUrl() {
        // For an imageUrl of u, the result is u followed by
        // "?fit=crop&crop=faces&dpr=2&w=360&h=240". An empty imageUrl returns an empty string.
        return TextUtils.isEmpty(imageUrl) ? "":imageUrl + "?fit=crop&crop=faces&dpr=2&w=360&h=240";
    }

    /**
     * False without a local copy, as buildViewIntent returns null then. True only when at least
     * one installed activity can view the file.
     */
    public final boolean canOpen() {
        PackageManager pm = CyvirixApplication.instance.getPackageManager();
        Intent viewIntent = buildViewIntent();
        return viewIntent != null && pm.queryIntentActivities(viewIntent, 0).size() > 0;
    }

    private Intent buildViewIntent() {
        Uri uri = getLocalUri();
        if (uri == null) {
            return null;
        } else {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            // The type comes from fileType, so viewers are matched by MIME type.
            launchIntent.setDataAndType(uri, fileType);
            return launchIntent;
        }
    }

    public final Intent createChooserIntent() {
        Intent launchIntent = buildViewIntent();
        if (launchIntent == null) {
            return null;
        } else {
            // Wrapped in a chooser titled with the open-with string, so the user picks a viewer.
            // NEW_TASK goes on the chooser itself so it can be started from a context that is not
            // an activity.
            Intent intent = Intent.createChooser(launchIntent, CyvirixApplication.instance.getString(R.string.action_push_filechooser_open_with));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }

    protected static FilePush fromJson(Push push, JSONObject json) throws JSONException {
        NotePush notePush = parseBase(push, json);
        // file_name, file_type and file_url are required. image_url is optional and becomes an
        // empty string when missing.
        String fileName = json.getString("file_name");
        String fileType = json.getString("file_type");
        String fileUrl = json.getString("file_url");
        String imageUrl = json.optString("image_url");
        return new FilePush(notePush, fileName, fileType, fileUrl, imageUrl);
    }
}
