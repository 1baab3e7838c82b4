package com.cyvirix.substruct.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import androidx.fragment.app.ListFragment;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.widget.SearchFilter;

public final class AndroidUtils {
    public static boolean isDebuggable() {
        PackageManager pm = BaseApplication.instance.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(BaseApplication.instance.getPackageName(), 0);
            // True when the debuggable flag is set for this app's own package; a failed lookup
            // counts as not debuggable.
            return (info.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns null if the app's own package cannot be found, so callers must check.
     */
    public static PackageInfo getPackageInfo2() {
        try {
            PackageInfo info = BaseApplication.instance.getPackageManager().getPackageInfo(BaseApplication.instance.getPackageName(), 0);
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(BaseApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static NotificationManagerCompat getNotificationManager() {
        return NotificationManagerCompat.from(BaseApplication.instance);
    }

    /**
     * Gives the dialog's buttons the color once it shows.
     */
    public static void tintDialog(Context context, final AlertDialog dialog, final int color) {
        dialog.setOnShowListener(shown -> {
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                if (dialog.getButton(which) != null) {
                    dialog.getButton(which).setTextColor(color);
                }
            }
        });
    }

    public static AlarmManager getAlarmManager() {
        return (AlarmManager) BaseApplication.instance.getSystemService(Context.ALARM_SERVICE);
    }

    public static DownloadManager getDownloadManager() {
        return (DownloadManager) BaseApplication.instance.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static ClipboardManager getClipboardManager() {
        return (ClipboardManager) BaseApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The menu must already hold R.id.action_search with a SearchView action view, or the lookup
     * and the cast here fail.
     */
    public static void attachSearchFilter(final ListFragment fragment, Menu menu, final SearchFilter filter) {
        MenuItem item = menu.findItem(R.id.action_search);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public final boolean onMenuItemActionExpand(MenuItem item) {
                // Fast scroll is switched off in this callback and switched back on in the other
                // one.
                fragment.getListView().setFastScrollAlwaysVisible(false);
                fragment.getListView().setFastScrollEnabled(false);
                return true;
            }

            @Override
            public final boolean onMenuItemActionCollapse(MenuItem item) {
                // Skipped once the fragment has no view, so the list is not touched after
                // teardown; a null query is passed to clear the filter.
                if (fragment.getView() != null) {
                    filter.applyFilter(null);
                    fragment.getListView().setFastScrollAlwaysVisible(true);
                    fragment.getListView().setFastScrollEnabled(true);
                }
                return true;
            }
        });
        ((SearchView) item.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public final boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String query) {
                // Query changes are dropped once the fragment has no view.
                if (fragment.getView() != null) {
                    filter.applyFilter(query);
                }
                return true;
            }
        });
    }

    /**
     * Returns an empty string when no running process matches this pid.
     */
    public static String getCurrentProcessName() {
        ActivityManager manager = (ActivityManager) BaseApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        String processName = "";
        for (ActivityManager.RunningAppProcessInfo pi : manager.getRunningAppProcesses())
            if (pi.pid == pid) processName = pi.processName;
        return processName;
    }

    public static boolean isMainProcess() {
        // "com.app" splits to one part and counts as main; "com.app:remote" has a second part and
        // does not. An unmatched pid gives "" and also counts as main.
        String[] processNameSplit = getCurrentProcessName().split(":");
        // main process has no colon after its package, extra processes have one
        return processNameSplit.length <= 1 || Strings.isEmpty(processNameSplit[1]);
    }

    public static boolean canSendSms() {
        // isSmsCapable exists only from Lollipop on, hence the version gate and the telephony
        // feature check below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TelephonyManager telMgr = (TelephonyManager) CyvirixApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
            return telMgr.isSmsCapable(); // Will return false if the device does not have SMS capabilities
        } else {
            // Before Lollipop, fall back to checking for telephony hardware
            PackageManager packageManager = CyvirixApplication.instance.getPackageManager();
            return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }
    }

    /**
     * Any exception from the lookup, not only NameNotFoundException, is read as not installed.
     */
    public static boolean isPackageInstalled(String packagename) {
        PackageManager pm = BaseApplication.instance.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return info != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Calculates the largest inSampleSize value that is a power of 2 and keeps both
     * height and width larger than the requested height and width.
     *
     * @param options   An options object with out* parameters already populated (run through a decode*
     *                  method with inJustDecodeBounds==true.
     * @param reqWidth  The requested width of the resulting bitmap.
     * @param reqHeight The requested height of the resulting bitmap.
     * @return The largest inSampleSize value that is a power of 2 and keeps both height and width larger
     * than the requested height and width.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Returns 1, so no scaling, when the image already fits within both requested bounds.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 that will keep
            // both height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // 4000x3000 with a 500x500 request: halves 2000x1500, step 1 passes, 2 passes
                // (1000x750), 4 fails (500 is not above 500), result 4.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
