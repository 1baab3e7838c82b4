/*
 * Models a contact stream built from a JSON object and answers the SyncableStream hooks for it.
 * Missing JSON fields become empty strings rather than errors. The normalized email acts as the
 * stream's identifier and fills both placeholders of a selection that matches rows sent or
 * received by that address.
 */
package com.cyvirix.android.models.streams;

import android.net.Uri;

import com.cyvirix.substruct.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import quatedor.QuatedorContract;

public class Contact
extends SyncableStream {
    public final String email;
    public final String emailNormalized;
    public final String imageUrl;
    public final String name;

    /**
     * Every field is read with optString, so an absent key yields an empty string; only the
     * superclass constructor can throw here.
     */
    public Contact(JSONObject object) throws JSONException {
        super(object);
        this.email = object.optString("email");
        this.emailNormalized = object.optString("email_normalized");
        this.name = object.optString("name");
        this.imageUrl = object.optString("image_url");
    }

    @Override
    public final String getSubtitle() {
        return this.email;
    }

    @Override
    public final Uri getUri() {
        // The stream iden becomes the last path segment of the contacts content URI.
        return Uri.withAppendedPath(QuatedorContract.Contacts.CONTENT_URI, this.iden);
    }

    @Override
    public final String getType() {
        return "contact";
    }

    @Override
    public final int getIconResBase() {
        return 2130837703;
    }

    @Override
    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final int getNotificationIconResId() {
        return 2130837686;
    }

    @Override
    public final String getIdentifier() {
        return this.emailNormalized;
    }

    @Override
    public final String getSelection() {
        // Both placeholders take the same value from getSelectionArgs, so the two must stay paired
        // in count and order.
        return "sender_email_normalized=? OR receiver_email_normalized=?";
    }

    @Override
    public final String[] getSelectionArgs() {
        return new String[]{this.emailNormalized, this.emailNormalized};
    }

    @Override
    public final String getName() {
        // Delegating to the title means a contact without a name is shown by its email.
        return getTitle();
    }

    public final String getTitle() {
        return Strings.firstNonEmpty(this.name, this.email);
    }

    @Override
    public final boolean hasPushes() {
        return true;
    }

    public final boolean isContactStream() {
        return true;
    }

}
