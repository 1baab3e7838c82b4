/*
 * Holds an immutable contact with an id, a name, a phone number and a thumbnail URI string. All
 * four fields travel in a single Bundle under fixed keys. The protected parcel constructor reads
 * that Bundle back, and subclasses call it first before reading their own data.
 */
package com.cyvirix.android.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvirix.substruct.app.BaseApplication;

public class PhoneContact implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PhoneContactCreator();

    public final long contactId;
    public final String thumbnailUri;
    public final String name;
    public final String phoneNumber;

    public PhoneContact(long contactId, String name, String phoneNumber, String thumbnailUri) {
        this.contactId = contactId;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.thumbnailUri = thumbnailUri;
    }

    /**
     * The keys must match those used in writeToParcel. A missing id reads as 0 and missing strings
     * read as null.
     */
    protected PhoneContact(Parcel source) {
        Bundle bundle = source.readBundle(BaseApplication.instance.getClassLoader());
        contactId = bundle.getLong("id");
        name = bundle.getString("name");
        phoneNumber = bundle.getString("phone_number");
        thumbnailUri = bundle.getString("thumbnail_uri");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing one Bundle lets a subclass append its own Bundle right after it in the same
        // parcel.
        Bundle bundle = new Bundle();
        bundle.putLong("id", contactId);
        bundle.putString("name", name);
        bundle.putString("phone_number", phoneNumber);
        bundle.putString("thumbnail_uri", thumbnailUri);
        dest.writeBundle(bundle);
    }
}
