package com.cyvirix.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable creator of PhoneContact: reads the bundle that writeToParcel wrote. */
class PhoneContactCreator implements Parcelable.Creator<PhoneContact> {
    @Override
    public PhoneContact createFromParcel(Parcel source) {
        return new PhoneContact(source);
    }

    @Override
    public PhoneContact[] newArray(int size) {
        return new PhoneContact[size];
    }
}
