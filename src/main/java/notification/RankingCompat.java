/*
 * Static helper reporting whether a Ranking marks its notification as suspended, via
 * Ranking.isSuspended.
 */
package notification;

import android.service.notification.NotificationListenerService;

public final class RankingCompat {
    public static boolean isSuspended(NotificationListenerService.Ranking rankingParam) {

        return rankingParam.isSuspended();
    }

}
