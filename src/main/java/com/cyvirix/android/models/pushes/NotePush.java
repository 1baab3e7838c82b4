/*
 * The base for pushes with text. It holds a title and body, builds a one-line summary and a text
 * share intent. parseBase hands subclasses the shared fields through the copy constructor.
 */
package com.cyvirix.android.models.pushes;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvirix.android.providers.pushes.PushesContract.Pushes;

import org.json.JSONException;
import org.json.JSONObject;

public class NotePush extends Push {
    public final String title;
    public final String body;

    private NotePush(Push push, String title, String body) {
        super(push);
        this.title = title;
        this.body = body;
    }

    /**
     * Lets subclasses wrap a parsed NotePush and add their own fields.
     */
    protected NotePush(NotePush push) {
        super(push);
        this.title = push.title;
        this.body = push.body;
    }

    public String getSummary() {
        String title = this.title;
        // A title of "selection", in any letter case, is left out of the summary.
        if (title.equalsIgnoreCase("selection")) {
            title = "";
        }

        String summary;
        // The ": " separator appears only when both parts are non-empty. Title "Hi" with body
        // "there" gives "Hi: there", and an empty body gives "Hi".
        summary = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(body) ? title + ": " : title;
        summary += body;
        return summary;
    }

    @Override
    public Intent getShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.withAppendedPath(Pushes.contentUri, iden));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    protected static NotePush parseBase(Push push, JSONObject json) throws JSONException {
        // A missing or null title falls back to name, or to an empty string when name is also
        // missing.
        String title = json.isNull("title") ? json.optString("name") : json.getString("title");
        // A missing body becomes an empty string.
        String body = json.optString("body");
        return new NotePush(push, title, body);
    }
}
