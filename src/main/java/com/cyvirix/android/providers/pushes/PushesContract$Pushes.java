package com.cyvirix.android.providers.pushes;

import android.net.Uri;

public final class PushesContract$Pushes {
    /**
     * Content URI for the pushes table under the Pushes authority.
     */
    public static final Uri contentUri = Uri.parse("content://com.cyvirix.android.provider.Pushes/pushes");
}
