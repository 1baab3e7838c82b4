/*
 * Content URI for the everything path of the Quatedor provider.
 */
package com.cyvirix.android.providers.quatedor;

import android.net.Uri;

public class QuatedorContract {
    public static final Uri contentUri = Uri.parse("content://com.cyvirix.android.provider.Quatedor/everything");
}
