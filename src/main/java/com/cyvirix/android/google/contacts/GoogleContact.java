/*
 * Holds one address-book entry (display name, email and optional thumbnail URI) as an immutable
 * value that can be sorted and passed through a Parcel. Parceling goes through a Bundle keyed by
 * the STATE_ constants, so writeToParcel and the private Parcel constructor must use the same
 * keys. Both ordering and toString fall back to the email alone when the name is empty.
 */
package com.cyvirix.android.google.contacts;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyvirix.substruct.app.BaseApplication;

public class GoogleContact implements Comparable<GoogleContact>, Parcelable
{
    private static final String STATE_NAME = "name";
    private static final String STATE_EMAIL = "email";
    private static final String STATE_THUMBNAIL = "thumbnail";

    public static final Creator CREATOR = new Creator()
    {
        @Override
        public GoogleContact createFromParcel(final Parcel source)
        {
            return new GoogleContact(source);
        }

        @Override
        public GoogleContact[] newArray(final int size)
        {
            return new GoogleContact[size];
        }
    };

    public final String email;
    public final String name;
    public final Uri thumbnail;

    public GoogleContact(final String name, final String email, final String thumbnail)
    {
        this.name = name;
        this.email = email;
        // Empty or null thumbnail text becomes null rather than an empty Uri.
        this.thumbnail = TextUtils.isEmpty(thumbnail) ? null : Uri.parse(thumbnail);
    }

    private GoogleContact(Parcel source)
    {
        // The application class loader is passed so that the Uri stored in the bundle can be
        // unparcelled.
        final Bundle state = source.readBundle(BaseApplication.instance.getClassLoader());
        this.name = state.getString(STATE_NAME);
        this.email = state.getString(STATE_EMAIL);
        this.thumbnail = state.getParcelable(STATE_THUMBNAIL);
    }

    @Override
    public String toString()
    {
        return TextUtils.isEmpty(this.name) ? "<" + this.email + ">" : this.name + " <" + this.email + ">";
    }

    @Override
    public int compareTo(GoogleContact another)
    {
        String a = TextUtils.isEmpty(this.name) ? this.email.toLowerCase() : this.name.toLowerCase() + this.email.toLowerCase();
        String b = TextUtils.isEmpty(another.name) ? another.email.toLowerCase() : another.name.toLowerCase() + another.email.toLowerCase();
        return a.compareTo(b);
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
        state.putParcelable(STATE_THUMBNAIL, this.thumbnail);
        dest.writeBundle(state);
    }
}
