/*
 * A note push holding a URL. Its summary is the URL itself, and it can open the link in a viewer
 * or share it as text.
 */
package com.cyvirix.android.models.pushes;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvirix.android.providers.pushes.PushesContract.Pushes;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkPush extends NotePush {
    public final String url;

    private LinkPush(NotePush push, String url) {
        super(push);
        this.url = url;
    }

    @Override
    public final String getSummary() {
        return url;
    }

    public final Intent openIntent() {
        String url = this.url;
        if (!url.contains("://")) {
            url = "http://" + this.url;
        }
        // trim runs after the prefix check and removes surrounding whitespace before parsing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public final Intent getShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.withAppendedPath(Pushes.contentUri, iden));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        // Same text format as the address push: the title plus a space when there is a title, then
        // the URL.
        intent.putExtra(Intent.EXTRA_TEXT, (TextUtils.isEmpty(title) ? "" : title + " ") + url);
        return intent;
    }

    protected static LinkPush fromJson(Push impl, JSONObject json) throws JSONException {
        NotePush notePush = NotePush.parseBase(impl, json);
        // A missing url becomes an empty string.
        String url = json.optString("url");
        return new LinkPush(notePush, url);
    }
}
