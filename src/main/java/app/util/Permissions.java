/*
 * Checks runtime permissions against the application context, asks an activity for only the
 * missing ones, and posts a notification that opens a screen where the user can grant them.
 * Results of requestPermissions arrive in the activity's own result callback under the given
 * request code, not here.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.NotificationPoster;

import java.util.ArrayList;
import java.util.List;

public final class Permissions {
    public static boolean isGranted(String permission) {
        CyvirixApplication context = CyvirixApplication.instance;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array gives true.
     */
    public static boolean areAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }

        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> permissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                permissionsNeeded.add(permission);
            }
        }

        // When every permission is already granted no request is made, so the activity gets no
        // result callback for that code.
        if (permissionsNeeded.size() > 0) {
            String[] array = permissionsNeeded.toArray(new String[0]);
            ActivityCompat.requestPermissions(activity, array, requestCode);
        }
    }

    /**
     * message is a string resource id, used for both the short text and the expanded text.
     */
    public static void showPermissionNotification(Intent intent, int message) {
        // The caller's intent is modified; NEW_TASK is needed because the notification starts it
        // outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        CyvirixApplication context = CyvirixApplication.instance;
        // Fixed request code and no flags, to which PendingIntents adds FLAG_IMMUTABLE on API 23
        // and above; without an update flag an existing matching pending intent is reused with its
        // old extras.
        PendingIntent pendingIntent = PendingIntents.createActivity(context, 23315, intent, 0);

        NotificationCompat.Builder builder = NotificationPoster.createBuilder()
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getString(R.string.label_permissions_needed))
                .setContentText(context.getString(message))
                .setCategory("err")
                .setChannelId("important");

        // The expanded style shows the whole message, which the collapsed content text may cut
        // off.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(message)));

        // Fixed id 10, so each call replaces the previous permission notification instead of
        // adding another.
        AndroidUtils.getNotificationManager().notify(10, builder.build());
    }
}
