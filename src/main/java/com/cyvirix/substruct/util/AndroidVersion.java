/*
 * Compares the running device's API level against a requested minimum, inclusive.
 */
package com.cyvirix.substruct.util;

import android.os.Build;

public class AndroidVersion {
    public static boolean isSdkAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
