/*
 * Static helpers around the Android framework, most of which reach it through the application
 * singleton CyvirixApplication.instance, so that object must exist before they are called. They
 * fetch system services by casting getSystemService results, read resource and configuration
 * values to classify the screen, and query package, telephony and telecom state. Several checks
 * branch on Build.VERSION.SDK_INT and return false below the API level a call needs, with the
 * version-specific calls routed through BatteryUtils and TelecomUtils. The process name is found
 * by matching this process's pid in the running-process list, and isMainProcess builds on that
 * name.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationManagerCompat;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;

import java.util.List;
import java.util.Objects;

public final class AndroidUtils {
    /**
     * True on a sw720dp layout in any orientation, or on a sw600dp layout only in landscape; &&
     * binds tighter than ||, so this reads sw720 || (sw600 && landscape).
     */
    public static boolean isTabletLayout() {
        return isSw720dp() || isSw600dp() && isLandscape();
    }

    // Switches the status bar to dark icons.
    public static void setLightStatusBar(Window window) {
        View decorView = window.getDecorView();
        // ORs the flag into the current visibility bits, so system UI flags that are already set
        // are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void clearLightStatusBar(Window window) {
        View decorView = window.getDecorView();
        // ANDs with the flag's complement, which clears only that bit and leaves the other
        // visibility flags as they were.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Any exception, including NameNotFoundException for a package that is not installed, yields
     * false instead of propagating to the caller.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = CyvirixApplication.instance.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return info != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Picks a power-of-two decode factor from outWidth and outHeight, so options must already be
     * filled, for example by a bounds-only decode. Example: a 4000x3000 image with a 1000x1000
     * request has halves 2000 and 1500; at factor 1 both exceed 1000, so it doubles to 2, then
     * 1500/2 = 750 fails the test and 2 is returned. An image no larger than the request returns
     * 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > requiredHeight || width > requiredWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > requiredHeight
                    && (halfWidth / inSampleSize) > requiredWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Each getter of this kind casts the result of getSystemService on the application context, so
     * the cast type must match the service constant passed.
     */
    public static ActivityManager getActivityManager() {
        return (ActivityManager) CyvirixApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static AlarmManager getAlarmManager() {
        return (AlarmManager) CyvirixApplication.instance.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the resolver supplied by ContentResolverHelper; the
     * lint suppression covers reading this device-linked identifier.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return Settings.Secure.getString(ContentResolverHelper.getResolver(), Settings.Secure.ANDROID_ID);
    }

    public static ClipboardManager getClipboardManager() {
        return (ClipboardManager) CyvirixApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) CyvirixApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static DownloadManager getDownloadManager() {
        return (DownloadManager) CyvirixApplication.instance.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static InputMethodManager getInputMethodManager() {
        return (InputMethodManager) CyvirixApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Unlike the other getters, this wraps the application context in NotificationManagerCompat
     * rather than casting a system service.
     */
    public static NotificationManagerCompat getNotificationManager() {
        return NotificationManagerCompat.from(CyvirixApplication.instance);
    }

    public static PowerManager getPowerManager() {
        return (PowerManager) CyvirixApplication.instance.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Returns "" when the process list is null or no entry has this pid; if several entries match,
     * the last one in the list wins.
     */
    public static String getCurrentProcessName() {
        ActivityManager activityManager = getActivityManager();
        int pid = android.os.Process.myPid();
        String processName = "";

        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();

        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pid == pid) {
                    processName = processInfo.processName;
                }
            }
        }

        return processName;
    }

    /**
     * Masks screenLayout down to its size bits and maps only the large and xlarge values to names;
     * every other size, including small and undefined, becomes "normal".
     */
    public static String getScreenSizeName() {
        int masked = CyvirixApplication.instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (masked == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "large";
        }

        if (masked == 4) { // SCREENLAYOUT_SIZE_XLARGE
            return "xlarge";
        }

        return "normal";
    }

    public static TelecomManager getTelecomManager() {
        return (TelecomManager) CyvirixApplication.instance.getSystemService(Context.TELECOM_SERVICE);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) CyvirixApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Below API 22 the same screen is requested through a literal action string; any failure to
     * launch is swallowed, so the caller gets no signal that nothing opened.
     */
    public static void openNotificationListenerSettings() {
        Intent intent;
        try {
            if (Build.VERSION.SDK_INT >= 22) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            }
            // Starting an activity from the application context rather than from an activity
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CyvirixApplication.instance.startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    /**
     * Hides the soft keyboard bound to the view's window token; a flags value of 0 sets no extra
     * hide conditions.
     */
    public static void hideKeyboard(View view) {
        AndroidUtils.getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True when at least one activity can handle the intent, so callers can check first and avoid
     * ActivityNotFoundException from startActivity.
     */
    public static boolean isIntentResolvable(Intent intent) {
        final List<ResolveInfo> results = CyvirixApplication.instance.getPackageManager().queryIntentActivities(intent, 0);
        return results.size() > 0;
    }

    /**
     * Below API 23 this always returns false; from there on it delegates to BatteryUtils, whose
     * PowerManager call only exists from that level.
     */
    public static boolean isIgnoringBatteryOptimizations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return BatteryUtils.isIgnoringBatteryOptimizations(AndroidUtils.getPowerManager(), CyvirixApplication.instance.getPackageName());
        } else {
            return false;
        }
    }

    /**
     * Objects.equals keeps a null default dialer or a null argument from throwing; below API 23
     * the result is always false.
     */
    public static boolean isDefaultDialer(String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Objects.equals(TelecomUtils.getDefaultDialerPackage(getTelecomManager()), packageName);
        } else {
            return false;
        }
    }

    /**
     * Checks for the telephony feature first and only then compares against the default SMS
     * package; packageName must not be null, since equals is called on it.
     */
    public static boolean isDefaultSmsApp(String packageName) {
        final boolean systemHasTelephony = CyvirixApplication.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        return systemHasTelephony && packageName.equals(Telephony.Sms.getDefaultSmsPackage(CyvirixApplication.instance));
    }

    public static boolean isLandscape() {
        return CyvirixApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isSw720dp() {
        return CyvirixApplication.instance.getResources().getBoolean(R.bool.sw720dp);
    }

    /**
     * A name with no non-empty suffix after ':' counts as the main process: "app" and "app:" both
     * split to one element, while "app:sync" does not. An empty name from getCurrentProcessName
     * also counts as main.
     */
    public static boolean isMainProcess() {
        final String[] processDetails = getCurrentProcessName().split(":");
        return processDetails.length <= 1 || TextUtils.isEmpty(processDetails[1]);
    }

    /**
     * Asks TelephonyManager directly whether the device can send SMS; isSmsCapable only forwards
     * to this method.
     */
    public static boolean isSmsCapable2() {
        final TelephonyManager manager = (TelephonyManager) CyvirixApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.isSmsCapable();
    }

    public static boolean isSmsCapable() {
        return isSmsCapable2();
    }

    public static boolean isSw600dp() {
        return CyvirixApplication.instance.getResources().getBoolean(R.bool.sw600dp);
    }
}
