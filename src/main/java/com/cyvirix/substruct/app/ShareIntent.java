/*
 * Parcelable holder for shared content: an optional uri plus subject, text and url strings, built
 * from an incoming share Intent, from a local File, or from a Parcel. The Intent constructor
 * splits EXTRA_TEXT into a URL and the remaining text using Patterns.WEB_URL. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.cyvirix.substruct.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvirix.substruct.util.Strings;
import android.util.Patterns;

import java.io.File;
import java.util.regex.Matcher;

public class ShareIntent implements Parcelable {
    public static final Creator<ShareIntent> CREATOR = new Creator<ShareIntent>() {
        @Override
        public final ShareIntent createFromParcel(Parcel in) {
            return new ShareIntent(in);
        }

        @Override
        public final ShareIntent[] newArray(int size) {
            return new ShareIntent[size];
        }
    };
    public final Uri uri;
    public final String subject;
    public final String text;
    public final String url;

    public ShareIntent(Intent intent) {
        String candidateUrl;
        String candidateOther;

        Uri intentAttachmentUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        Uri contentUri = intent.getData();
        // An EXTRA_STREAM attachment takes precedence over the intent's data uri.
        uri = intentAttachmentUri == null ? contentUri : intentAttachmentUri;

        subject = Strings.nullToEmpty(intent.getStringExtra(Intent.EXTRA_SUBJECT));

        String inputText = Strings.nullToEmpty(intent.getCharSequenceExtra(Intent.EXTRA_TEXT));
        Matcher matcher = Patterns.WEB_URL.matcher(inputText);
        // When the whole text is a URL, it is kept as url and text is left empty.
        if (matcher.matches()) {
            candidateUrl = inputText;
            candidateOther = "";
        } else if (matcher.find()) {
            // Text before a trailing URL is kept; otherwise only the URL is kept
            candidateUrl = matcher.group();
            int index = inputText.indexOf(candidateUrl);
            // Example: text of length 20 whose URL starts at index 8 with length 12 gives 8 + 12 =
            // 20, so the first 8 characters, trimmed, become text.
            boolean atEnd = index + candidateUrl.length() == inputText.length();
            candidateOther = atEnd ? inputText.substring(0, index).trim() : "";
        } else {
            // When no URL is found, the full text is kept and url is empty.
            candidateOther = inputText;
            candidateUrl = "";
        }

        text = candidateOther;
        url = candidateUrl;
    }

    public ShareIntent(File inputFile) {
        uri = Uri.fromFile(inputFile);
        // A file share carries only its file uri; the three strings are empty.
        text = subject = url = "";
    }

    public ShareIntent(Parcel in) {
        uri = (Uri) in.readParcelable(getClass().getClassLoader());
        subject = in.readString();
        text = in.readString();
        url = in.readString();
    }

    public final boolean hasContent() {
        return uri != null || !Strings.isEmpty(Strings.firstNonEmpty(subject, text, url));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(subject);
        dest.writeString(text);
        dest.writeString(url);
    }
}
