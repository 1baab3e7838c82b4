/*
 * Holds a contact's name, email and photo URI as final fields, each passed through
 * Strings.nullToEmpty when the object is built.
 */
package com.cyvirix.android.providers.contacts;

import com.cyvirix.substruct.util.Strings;

public class Contact {
    public final String name;
    public final String email;
    public final String photoUri;

    public Contact(String name, String email, String photoUri) {
        this.name = Strings.nullToEmpty(name);
        this.email = Strings.nullToEmpty(email);
        this.photoUri = Strings.nullToEmpty(photoUri);
    }
}
