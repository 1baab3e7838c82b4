package com.cyvirix.android.providers.quatedor;

import android.net.Uri;

public final class QuatedorContract$Devices {
    /**
     * Content URI for the devices table under the Quatedor authority.
     */
    public static final Uri contentUri = Uri.parse("content://com.cyvirix.android.provider.Quatedor/devices");
}
