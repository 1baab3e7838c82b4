package com.cyvirix.android.notifications;

import com.cyvirix.android.models.pushes.Push;

import java.util.Set;

public class BaseNotifier {
    /**
     * The idens of the pushes whose notifications are showing, per group key (the notifier's
     * store).
     */
    public static class Visible {
        public static boolean isVisible(Push push) {
            return NotificationDismisser.isShowing(push.iden);
        }

        /**
         * Null idens forget the group.
         */
        public static void saveVisibleIdens(String groupKey, Set<String> idens) {
            if (idens == null)
                Notifier.NotificationStore.removeGroup(groupKey);
            else
                Notifier.NotificationStore.putKeys(groupKey, idens);
        }
    }
}
