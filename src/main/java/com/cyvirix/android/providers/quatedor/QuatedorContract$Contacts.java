package com.cyvirix.android.providers.quatedor;

import android.net.Uri;

public final class QuatedorContract$Contacts {
    /**
     * Content URI for the contacts table under the Quatedor authority.
     */
    public static final Uri contentUri = Uri.parse("content://com.cyvirix.android.provider.Quatedor/contacts");
}
