package com.cyvirix.android.providers.quatedor;

import android.net.Uri;

public final class QuatedorContract$Chats {
    /**
     * Resolves to the same "contacts" path as QuatedorContract$Contacts.
     */
    public static final Uri contentUri = Uri.parse("content://com.cyvirix.android.provider.Quatedor/contacts");
}
