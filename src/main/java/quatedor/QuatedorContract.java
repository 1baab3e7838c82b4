/*
 * Holds the content URIs that clients use to address the provider's data. There is one shared
 * everything URI, plus one nested class per table, each exposing its own CONTENT_URI.
 */
package quatedor;

import android.net.Uri;

/**
 * Each path segment except "everything" names one of the six tables created by
 * QuatedorDatabaseHelper. All URIs share one provider authority.
 */
public class QuatedorContract {
    public static final Uri EVERYTHING_URI = Uri.parse("content://com.cyvirix.android.provider.Quatedor/everything");

    /**
     * Each nested class's path segment is the same string that QuatedorDatabaseHelper passes to
     * createTable, so renaming a table means changing both places.
     */
    public static final class Devices {
        public static final Uri CONTENT_URI = Uri.parse("content://com.cyvirix.android.provider.Quatedor/devices");
    }

    public static final class Contacts {
        public static final Uri CONTENT_URI = Uri.parse("content://com.cyvirix.android.provider.Quatedor/contacts");
    }

    public static final class Grants {
        public static final Uri CONTENT_URI = Uri.parse("content://com.cyvirix.android.provider.Quatedor/grants");
    }

    public static final class Subscriptions {
        public static final Uri CONTENT_URI = Uri.parse("content://com.cyvirix.android.provider.Quatedor/subscriptions");
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = Uri.parse("content://com.cyvirix.android.provider.Quatedor/channels");
    }

    public static final class Texts {
        public static final Uri CONTENT_URI = Uri.parse("content://com.cyvirix.android.provider.Quatedor/texts");
    }
}
