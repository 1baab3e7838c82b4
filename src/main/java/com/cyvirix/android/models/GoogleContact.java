/*
 * Adds an email address to a phone contact and keeps it across parcelling. The parcel holds the
 * parent's bundle followed by a second bundle holding only the email, and the parcel constructor
 * reads them back in that order. toString and compareTo both build their text from the name and
 * email, and fall back to the email alone when the name is empty.
 */
package com.cyvirix.android.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyvirix.substruct.app.BaseApplication;

public class GoogleContact extends PhoneContact implements Parcelable, Comparable {
    public static final Parcelable.Creator CREATOR = new GoogleContactCreator();

    public final String email;

    public GoogleContact(long id, String name, String phoneNumber, String thumbnailUri, String email) {
        super(id, name, phoneNumber, thumbnailUri);
        this.email = email;
    }

    /**
     * Calls super first so the parent's bundle is consumed before this class's bundle, matching
     * the write order.
     */
    protected GoogleContact(Parcel source) {
        super(source);
        Bundle bundle = source.readBundle(BaseApplication.instance.getClassLoader());
        email = bundle.getString("email");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes its bundle before the email bundle is appended; changing this order
        // breaks the parcel constructor.
        super.writeToParcel(dest, flags);

        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        dest.writeBundle(bundle);
    }

    @Override
    public String toString() {
        if (TextUtils.isEmpty(name)) {
            return "<" + email + ">";
        }
        return name + " <" + email + ">";
    }

    @Override
    public int compareTo(Object another) {
        GoogleContact other = (GoogleContact) another;
        String key = !TextUtils.isEmpty(name) ? name.toLowerCase() + email.toLowerCase() : email.toLowerCase();
        String otherKey = !TextUtils.isEmpty(other.name) ? other.name.toLowerCase() + other.email.toLowerCase() : other.email.toLowerCase();
        return key.compareTo(otherKey);
    }
}
