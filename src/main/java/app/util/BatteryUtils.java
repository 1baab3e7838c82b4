/*
 * Thin wrapper around PowerManager.isIgnoringBatteryOptimizations, which exists only from API 23;
 * AndroidUtils checks the version before calling it.
 */
package app.util;

import android.os.PowerManager;

public final class BatteryUtils {
    public static boolean isIgnoringBatteryOptimizations(PowerManager powerManager, String packageName) {
        return powerManager.isIgnoringBatteryOptimizations(packageName);
    }
}
