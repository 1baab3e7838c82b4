/*
 * Static helper that returns a notification's channel id by calling Notification.getChannelId
 * directly.
 */
package notification;

import android.app.Notification;

public final class NotificationChannelCompat {

    public static String getChannelId(Notification notificationParam) {

        return notificationParam.getChannelId();

    }

}
