package app.resources;

import android.app.NotificationChannelGroup;
import android.app.NotificationManager;

public final class ChannelGroupHelper {
    public static void createChannelGroup(NotificationManager notificationManager, NotificationChannelGroup group) {
        notificationManager.createNotificationChannelGroup(group);
    }
}
