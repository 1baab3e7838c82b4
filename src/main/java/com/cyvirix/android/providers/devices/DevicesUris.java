package com.cyvirix.android.providers.devices;

import android.net.Uri;

/**
 * The URIs of DevicesProvider.
 */
public final class DevicesUris {
    public static final Uri CONTENT_URI = Uri.parse("content://com.cyvirix.android.provider.Devices/devices");
}
