/*
 * Checks for and opens a vendor system-manager screen through one shared explicit intent whose
 * target is set once in the static block. isAvailable asks the package manager whether any
 * activity resolves that intent. openProtectedApps starts it from the application context and
 * records an analytics event, so callers should check isAvailable first, because startActivity
 * throws ActivityNotFoundException when nothing matches.
 */
package app.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.cyvirix.android.CyvirixApplication;

import java.util.List;

import app.analytics.Analytics;

public final class HuaweiProtectedApps {
    private static Intent protectedAppsIntent = new Intent();

    static {
        protectedAppsIntent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
    }

    public static boolean isAvailable() {
        CyvirixApplication context = CyvirixApplication.instance;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(protectedAppsIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void openProtectedApps() {
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity; the flag is added to the shared static intent and stays on it.
        protectedAppsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        CyvirixApplication context = CyvirixApplication.instance;
        context.startActivity(protectedAppsIntent);

        Analytics.trackEvent("manage_huawei_protected_apps");
    }
}
