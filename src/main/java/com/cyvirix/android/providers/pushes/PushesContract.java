package com.cyvirix.android.providers.pushes;

import android.net.Uri;

/**
 * Outer holder only. The pushes URI is in PushesContract.Pushes.
 */
public class PushesContract {
    public static final Uri CONTENT_URI = Pushes.contentUri;

    public final static class Pushes {
        /**
         * Content URI for the pushes table under the Pushes authority.
         */
        public static final Uri contentUri = Uri.parse("content://com.cyvirix.android.provider.Pushes/pushes");
    }
}
