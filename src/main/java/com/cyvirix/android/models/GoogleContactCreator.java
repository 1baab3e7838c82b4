package com.cyvirix.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable creator of GoogleContact: reads the parent's bundle, then the email's. */
class GoogleContactCreator implements Parcelable.Creator<GoogleContact> {
    @Override
    public GoogleContact createFromParcel(Parcel source) {
        return new GoogleContact(source);
    }

    @Override
    public GoogleContact[] newArray(int size) {
        return new GoogleContact[size];
    }
}
