package com.cyvirix.android.models.ui;

import android.net.Uri;

import com.cyvirix.android.etc.CopyFileService;
import com.cyvirix.substruct.app.ShareIntent;
import com.cyvirix.substruct.util.Strings;

/**
 * What a share puts into the push form: a file, else a link, else text. Only one of them is set.
 */
public class PushFormAttachment {
    public final File file;
    public final Link link;
    public final String text;

    private PushFormAttachment(File file, Link link, String text) {
        this.file = file;
        this.link = link;
        this.text = text;
    }

    /**
     * Null when the share holds nothing. A shared link takes the subject, or else the text
     * before it, as its title.
     */
    public static PushFormAttachment fromShareIntent(ShareIntent shareIntent) {
        if (shareIntent == null || !shareIntent.hasContent()) {
            return null;
        }
        if (shareIntent.uri != null) {
            return new PushFormAttachment(new File(shareIntent.uri), null, null);
        }
        if (!Strings.isEmpty(shareIntent.url)) {
            return new PushFormAttachment(null, new Link(shareIntent.url, Strings.firstNonEmpty(shareIntent.subject, shareIntent.text)), null);
        }
        return new PushFormAttachment(null, null, Strings.firstNonEmpty(shareIntent.text, shareIntent.subject));
    }

    public static class File {
        public final Uri uri;
        public final String name;
        public final String mimeType;

        File(Uri uri) {
            this.uri = uri;
            this.name = CopyFileService.getFileName(uri);
            this.mimeType = CopyFileService.getMimeType(uri);
        }
    }

    public static class Link {
        public final String url;
        public final String title;

        Link(String url, String title) {
            this.url = url;
            this.title = title;
        }
    }
}
