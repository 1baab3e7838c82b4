/*
 * Static helper returning the notification's large icon straight from Notification.getLargeIcon,
 * with no conversion or caching.
 */
package notification;

import android.app.Notification;
import android.graphics.drawable.Icon;

public final class NotificationIconCompat {

    public static Icon getLargeIcon(Notification notificationParam) {
        
        return notificationParam.getLargeIcon();

    }

}
