/*
 * Builds intents for opening files and links. createOpenFileIntent wraps a downloaded file in a
 * content URI behind an app chooser, or sends package archives to the system downloads list.
 * createUrlIntent routes one profile link prefix to FriendReferralActivity and every other link to
 * a view intent.
 */
package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.ui.FriendReferralActivity;

import java.io.File;

public final class IntentFactory {
    public static Intent createOpenFileIntent(Uri uri, String contentType) {
        // A null URI gives null; contentType must not be null, since equals is called on it.
        if (uri == null) {
            return null;
        }

        if (contentType.equals("application/vnd.android.package-archive")) {
            return new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        }

        Context context = CyvirixApplication.instance;
        // Only the URI's path is used, so it must name a file inside a directory the provider
        // authority shares, or getUriForFile throws IllegalArgumentException.
        File downloadFile = new File(uri.getPath());
        uri = FileProvider.getUriForFile(context, "com.cyvirix.fileprovider", downloadFile);

        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the chosen app open the content URI without needing storage
        // permission.
        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openFileIntent.setDataAndType(uri, contentType);
        Intent chooserIntent = Intent.createChooser(openFileIntent, context.getString(R.string.label_open_with));
        // NEW_TASK goes on the chooser, which is the intent actually started.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return chooserIntent;
    }

    public static Intent createUrlIntent(String url) {
        if (!url.contains("://")) {
            url = "http://" + url;
        }

        Intent intent;

        CyvirixApplication context = CyvirixApplication.instance;
        if (url.startsWith("https://www.sender.example/#people/")) {
            // 35 is the length of the profile prefix checked above, so the id is everything after
            // it; e.g. the prefix followed by abc gives abc.
            String friendId = url.substring(35, url.length());
            intent = new Intent(context, FriendReferralActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, friendId);
        } else {
            // Whitespace is trimmed only here, so a profile link with leading spaces fails the
            // prefix check and lands in this branch.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }
}
