package app.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ChannelHelper {
    public static void createChannel(NotificationManager notificationManager, NotificationChannel channel) {
        notificationManager.createNotificationChannel(channel);
    }
}
