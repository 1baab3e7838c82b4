/*
 * A chat stream with one other person, parsed from JSON; the partner's details live in a ChatWith
 * and drive the name, image and push filter.
 */
package com.cyvirix.android.models.streams;

import android.net.Uri;

import quatedor.QuatedorContract;
import com.cyvirix.substruct.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends SyncableStream {
    public final boolean muted;
    public final ChatWith with;

    public Chat(JSONObject o) throws JSONException {
        super(o);
        this.muted = o.optBoolean("muted", false);
        // A missing "with" object makes getJSONObject throw JSONException, which the constructor
        // passes on.
        this.with = new ChatWith(o.getJSONObject("with"));
    }

    @Override
    public final String getIdentifier() {
        // Identified by the partner's normalized email rather than by the stream iden.
        return with.emailNormalized;
    }

    @Override
    public final String getType() {
        return "chat";
    }

    @Override
    public final Uri getUri() {
        return Uri.withAppendedPath(QuatedorContract.Contacts.CONTENT_URI, iden);
    }

    @Override
    public final int getIconResBase() {
        return 2130837693;
    }

    @Override
    public final int getActiveIconResBase() {
        return 2130837682;
    }

    @Override
    public final String getImageUrl() {
        return with.imageUrl;
    }

    @Override
    public final String getName() {
        // Falls back to the email when the partner has no name.
        return Strings.firstNonEmpty(with.name, with.email);
    }

    @Override
    public final String getSubtitle() {
        return with.email;
    }

    @Override
    public final String getSelection() {
        // Matches pushes in both directions; the normalized email is passed twice, once for each
        // placeholder.
        return "sender_email_normalized=? OR receiver_email_normalized=?";
    }

    @Override
    public final String[] getSelectionArgs() {
        return new String[]{with.emailNormalized, with.emailNormalized};
    }

    @Override
    public final boolean hasPushes() {
        return true;
    }

    public enum Type {
        EMAIL,
        USER
    }
}
