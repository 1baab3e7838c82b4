package notification;

import android.app.PendingIntent;

/**
 * A button of a mirrored notification: its label and the intent fired when another device
 * triggers it.
 */
public final class NotificationAction {
    public final CharSequence title;
    public final PendingIntent pendingIntent;

    public NotificationAction(CharSequence title, PendingIntent pendingIntent) {
        this.title = title;
        this.pendingIntent = pendingIntent;
    }
}
