package com.cyvirix.android.providers.quatedor;

import android.net.Uri;

public final class QuatedorContract$Channels {
    /**
     * Content URI for the channels table under the Quatedor authority.
     */
    public static final Uri contentUri = Uri.parse("content://com.cyvirix.android.provider.Quatedor/channels");
}
