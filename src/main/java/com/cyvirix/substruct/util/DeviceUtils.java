/*
 * Answers layout questions about the device from application resources and configuration, and
 * hides the soft keyboard; isTablet combines two boolean resources with the current orientation,
 * so its answer can change when the device rotates.
 */
package com.cyvirix.substruct.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.app.BaseApplication;

public class DeviceUtils {
    public static boolean isTablet() {
        // True for the wide layout flag alone, or for the large layout flag only while in
        // landscape.
        return isWideLayoutEnabled() || (isLargeLayoutEnabled() && isLandscape());
    }

    public static boolean isWideLayoutEnabled() {
        return BaseApplication.instance.getResources().getBoolean(2131492868);
    }

    public static boolean isLargeLayoutEnabled() {
        return BaseApplication.instance.getResources().getBoolean(2131492867);
    }

    public static boolean isLandscape() {
        return CyvirixApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getScreenSizeName() {
        final Configuration configuration = BaseApplication.instance.getResources().getConfiguration();
        final int screenLayout = configuration.screenLayout;

        // Only the size bits of screenLayout are compared; small and undefined sizes fall to the
        // default and read as normal.
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                // Without a return here, xlarge on SDK 9 or lower falls through to the default and
                // reports normal.
                if (Build.VERSION.SDK_INT > 9) {
                    return "xlarge";
                }

            default:
                return "normal";
        }
    }

    public static void hideKeyboard(View v) {
        // Any exception thrown while looking up or calling the input method service is swallowed,
        // leaving the keyboard as it was.
        try {
            InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }
}
