/*
 * Static helper that reads the NotificationChannel attached to a listener's Ranking by calling
 * Ranking.getChannel directly.
 */
package notification;

import android.app.NotificationChannel;
import android.service.notification.NotificationListenerService;

public final class RankingChannelCompat {

    public static NotificationChannel getChannel(NotificationListenerService.Ranking rankingParam) {

        return rankingParam.getChannel();

    }

}
