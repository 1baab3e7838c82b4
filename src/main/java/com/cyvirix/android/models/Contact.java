/*
 * Represents a contact as a push target, built from a JSON object with "id", "email" and an
 * optional "name". It is parcelable through a Bundle keyed by the STATE_ constants. Both
 * constructors are private, so instances come only from create or CREATOR. Display and ordering
 * treat an empty name as absent and fall back to the email.
 */
package com.cyvirix.android.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyvirix.substruct.app.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends PushTarget implements Comparable<Contact>
{
    private static final String STATE_NAME = "name";
    private static final String STATE_EMAIL = "email";
    private static final String STATE_ID = "id";

    public static final Creator CREATOR = new Creator()
    {
        @Override
        public Contact createFromParcel(final Parcel source)
        {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(final int size)
        {
            return new Contact[size];
        }
    };

    public final String email;
    public final long id;
    public final String name;

    private Contact(final long id, final String name, final String email)
    {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    private Contact(Parcel source)
    {
        // Reads with the application class loader; the fields come back under the same keys that
        // writeToParcel uses.
        final Bundle state = source.readBundle(BaseApplication.instance.getClassLoader());
        this.id = state.getLong(STATE_ID);
        this.name = state.getString(STATE_NAME);
        this.email = state.getString(STATE_EMAIL);
    }

    public static Contact create(final JSONObject contact) throws JSONException
    {
        final long id = contact.getLong("id");
        // isNull is true for both a missing and a JSON-null "name", so either case yields null. A
        // missing "id" or "email" throws JSONException.
        final String name = contact.isNull("name") ? null : contact.getString("name");
        final String email = contact.getString("email");
        return new Contact(id, name, email);
    }

    @Override
    public String toString()
    {
        return TextUtils.isEmpty(this.name) ? "<" + this.email + ">" : this.name + " <" + this.email + ">";
    }

    @Override
    public long getId()
    {
        return this.id;
    }

    @Override
    public String getName()
    {
        return TextUtils.isEmpty(this.name) ? this.email : this.name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        final Bundle state = new Bundle();
        state.putString(STATE_NAME, this.name);
        state.putString(STATE_EMAIL, this.email);
        state.putLong(STATE_ID, this.id);
        dest.writeBundle(state);
    }

    @Override
    public int compareTo(Contact another)
    {
        // A case-insensitive key of name plus email, or the email alone when there is no name,
        // giving the same ordering as GoogleContact.
        String a = TextUtils.isEmpty(this.name) ? this.email.toLowerCase() : this.name.toLowerCase() + this.email.toLowerCase();
        String b = TextUtils.isEmpty(another.name) ? another.email.toLowerCase() : another.name.toLowerCase() + another.email.toLowerCase();
        return a.compareTo(b);
    }
}
