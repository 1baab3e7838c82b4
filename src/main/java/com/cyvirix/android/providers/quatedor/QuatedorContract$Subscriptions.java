package com.cyvirix.android.providers.quatedor;

import android.net.Uri;

public final class QuatedorContract$Subscriptions {
    /**
     * Content URI for the subscriptions table under the Quatedor authority.
     */
    public static final Uri contentUri = Uri.parse("content://com.cyvirix.android.provider.Quatedor/subscriptions");
}
