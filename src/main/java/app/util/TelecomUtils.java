/*
 * Wraps TelecomManager.getDefaultDialerPackage, which exists from API 23; AndroidUtils checks the
 * version before calling it.
 */
package app.util;

import android.telecom.TelecomManager;

public final class TelecomUtils {
    public static String getDefaultDialerPackage(TelecomManager telecomManager) {
        return telecomManager.getDefaultDialerPackage();
    }
}
