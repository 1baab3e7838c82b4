/*
 * Extracts what another app shared through an Intent: a list of URIs, a title, plain text and a
 * URL. URIs come from the clip data first and fall back to EXTRA_STREAM, then to the intent's
 * data, only when the clip data held none. Subject and text extras are read as strings; if the
 * text contains a web URL it is split out and the text is emptied. A found URL also clears the URI
 * list, so a shared link takes priority over shared files.
 */
package app.util;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public final class SharedContent {
    public final List<Uri> uris;

    public final String text;
    public final String url;
    public final String title;

    public SharedContent(Intent intent) {
        uris = new ArrayList<>();

        if (intent.getClipData() != null) {
            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                ClipData.Item item = intent.getClipData().getItemAt(i);

                if (item.getUri() != null) {
                    uris.add(item.getUri());
                }
            }
        }

        if (uris.size() == 0) {
            if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                // Single Item
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    uris.add(uri);
                }
            } else if (intent.getData() != null) {
                uris.add(intent.getData());
            }
        }

        // firstNonEmpty turns a missing extra into "", so title and text are never null.
        String title = StringUtils.firstNonEmpty(intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT), "");
        String text = StringUtils.firstNonEmpty(intent.getCharSequenceExtra(Intent.EXTRA_TEXT), "");
        String url = "";

        Matcher matcher = Patterns.WEB_URL.matcher(text);
        if (matcher.matches()) {
            // Entire message is a url
            url = text;
            text = "";
        } else if (matcher.find()) {
            // Message contains a url; text before a trailing url serves as a title
            url = matcher.group();
            int urlStart = text.indexOf(url);
            boolean urlAtEndOfText = urlStart + url.length() == text.length();
            // Example: text "Great read <url>" gives that URL and the title "Great read" unless a
            // subject was already set, while "<url> is great" gives an empty title and drops any
            // subject.
            if (urlAtEndOfText) {
                title = StringUtils.firstNonEmpty(title, text.substring(0, urlStart).trim());
            } else {
                title = "";
            }
            text = "";
        }

        this.title = title;
        this.text = text;
        this.url = url;

        if (!TextUtils.isEmpty(url)) {
            uris.clear();
        }
    }

    /**
     * Content exists when there is at least one URI or any of title, text and URL is non-empty.
     */
    public boolean hasContent() {
        return uris.size() > 0 || !TextUtils.isEmpty(StringUtils.firstNonEmpty(title, text, url));
    }
}
