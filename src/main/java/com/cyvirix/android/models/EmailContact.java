/*
 * Represents an email contact that can be passed through a Parcel and sorted. Parceling writes the
 * contact id, display name, email and thumbnail URI into one Bundle under string keys, and the
 * Parcel constructor reads the same keys back, so the two must stay in step. Ordering ignores case
 * and uses the display name, falling back to the email, while equality and hashing use the id and
 * email.
 */
package com.cyvirix.android.models;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.util.DataUtils;
import com.cyvirix.substruct.util.Strings;

public class EmailContact
        implements Parcelable,
        Comparable {
    public final long contactId;
    public final String displayName;
    public final String email;
    public final Uri thumbnailUri;
    /**
     * Android uses this creator to rebuild instances through the Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator CREATOR;

    static {
        CREATOR = new Parcelable.Creator(){

            public final Object createFromParcel(Parcel parcel) {
                return new EmailContact(parcel);
            }

            public final Object[] newArray(int n) {
                return new EmailContact[n];
            }
        };
    }

    /**
     * Both sides use the first non-empty of name and email, lowercased; e.g. "bob" against "Alice"
     * compares "bob" with "alice" and sorts after.
     */
    public int compareTo(Object object) {
        EmailContact emailContact = (EmailContact)object;
        String string = Strings.firstNonEmpty(this.displayName, this.email).toLowerCase();
        String string2 = Strings.firstNonEmpty(emailContact.displayName, emailContact.email).toLowerCase();
        return string.compareTo(string2);
    }

    public EmailContact(long l, String string, Uri uri, String string2) {
        this.contactId = l;
        this.displayName = string;
        this.thumbnailUri = uri;
        this.email = string2;
    }

    protected EmailContact(Parcel parcel) {
        // The application's class loader is passed so the bundle can unparcel the Uri stored
        // inside it.
        Bundle bundle = parcel.readBundle(BaseApplication.instance.getClassLoader());
        this.contactId = bundle.getLong("id");
        this.displayName = bundle.getString("name");
        this.thumbnailUri = (Uri)bundle.getParcelable("thumbnail");
        this.email = bundle.getString("email");
    }

    /**
     * Mixes the email hash with the id reduced modulo Integer.MAX_VALUE; name and thumbnail are
     * left out, matching equals.
     */
    public int hashCode() {
        return (int)(DataUtils.computeHash(this.email) + this.contactId % Integer.MAX_VALUE);
    }

    public boolean equals(Object object) {
        if (!(object instanceof EmailContact)) {
            // Objects of any other type fall back to Object identity comparison.
            return super.equals(object);
        }
        return this.contactId == ((EmailContact)object).contactId && this.email.equals(((EmailContact)object).email);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * These keys must match the ones read in the Parcel constructor; order inside the bundle does
     * not matter because values are looked up by key.
     */
    public void writeToParcel(Parcel parcel, int n) {
        Bundle bundle = new Bundle();
        bundle.putString("email", this.email);
        bundle.putLong("id", this.contactId);
        bundle.putString("name", this.displayName);
        bundle.putParcelable("thumbnail", this.thumbnailUri);
        parcel.writeBundle(bundle);
    }

    public String toString() {
        return this.email;
    }

}
