/*
 * Static helper returning the importance level recorded in a listener's Ranking, as the int from
 * Ranking.getImportance.
 */
package notification;

import android.service.notification.NotificationListenerService;

public final class RankingImportanceCompat {
    public static int getImportance(NotificationListenerService.Ranking rankingParam) {
        return rankingParam.getImportance();
    }

}
