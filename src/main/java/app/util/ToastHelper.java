package app.util;

import android.widget.Toast;

import com.cyvirix.android.CyvirixApplication;

/**
 * Shows toasts from any thread: the toast is posted to the main thread.
 */
public final class ToastHelper {
    public static void showResString(int resId, Object... formatArgs) {
        // Without arguments the string is used as is, so a literal '%' in it is not a format code.
        final String text = formatArgs.length == 0 ? CyvirixApplication.instance.getString(resId)
                : CyvirixApplication.instance.getString(resId, formatArgs);
        CyvirixApplication.mainHandler.post(() -> Toast.makeText(CyvirixApplication.instance, text, Toast.LENGTH_SHORT).show());
    }
}
