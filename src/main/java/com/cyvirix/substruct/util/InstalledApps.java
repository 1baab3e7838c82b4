/*
 * Reports whether a package is installed by asking the application's PackageManager for its info.
 */
package com.cyvirix.substruct.util;

import android.content.pm.PackageManager;

import com.cyvirix.substruct.app.BaseApplication;

public class InstalledApps {
    public static boolean isInstalled(String packageName) {
        boolean installed = false;

        try {
            // A missing package throws NameNotFoundException, which leaves installed false.
            if (BaseApplication.instance.getPackageManager().getApplicationInfo(packageName, 0) != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return installed;
    }
}
