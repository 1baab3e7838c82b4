package com.cyvirix.android.providers.contacts;

import android.net.Uri;

/**
 * The URIs of ContactsProvider.
 */
public final class ContactsUris {
    public static final Uri CONTENT_URI = Uri.parse("content://com.cyvirix.android.provider.Contacts/contacts");
}
