package com.cyvirix.android.models.entities;

import android.net.Uri;

import com.cyvirix.android.models.Syncable;
import com.cyvirix.android.providers.contacts.ContactsUris;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact as the server syncs it, stored in ContactsProvider under its iden. Natural order is by
 * name, then email, ignoring case.
 */
public class Contact extends Syncable implements Comparable<Contact> {
    public final String name;
    public final String email;
    public final String source;

    private Contact(JSONObject json) {
        super(json);
        this.name = json.optString("name");
        this.email = json.optString("email");
        this.source = json.optString("source");
    }

    public static Contact fromJson(JSONObject json) throws JSONException {
        return new Contact(json);
    }

    @Override
    public Uri getUri() {
        return Uri.withAppendedPath(ContactsUris.CONTENT_URI, iden);
    }

    @Override
    public int compareTo(Contact other) {
        int byName = name.compareToIgnoreCase(other.name);
        return byName != 0 ? byName : email.compareToIgnoreCase(other.email);
    }
}
