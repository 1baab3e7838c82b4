package com.cyvirix.android.notifications;

import java.util.HashSet;
import java.util.Set;

/**
 * Which pushes' notifications are showing, by push iden: the idens that the notifier keeps per
 * group (Notifier.NotificationStore).
 */
public final class NotificationDismisser {
    public static boolean isShowing(String iden) {
        synchronized (Notifier.NotificationStore.class) {
            for (String groupKey : Notifier.NotificationStore.getAllGroupKeys()) {
                if (Notifier.NotificationStore.getKeys(groupKey).contains(iden))
                    return true;
            }
            return false;
        }
    }

    /**
     * Forgets the push's notification; a group left with no idens is forgotten too.
     */
    public static void remove(String iden) {
        synchronized (Notifier.NotificationStore.class) {
            for (String groupKey : new HashSet<String>(Notifier.NotificationStore.getAllGroupKeys())) {
                Set<String> keys = Notifier.NotificationStore.getKeys(groupKey);
                if (keys.remove(iden)) {
                    if (keys.isEmpty())
                        Notifier.NotificationStore.removeGroup(groupKey);
                    else
                        Notifier.NotificationStore.putKeys(groupKey, keys);
                }
            }
        }
    }

    /**
     * The user dismissed the notification of this push (or group): it is no longer showing.
     */
    public static void dismiss(String key) {
        synchronized (Notifier.NotificationStore.class) {
            Notifier.NotificationStore.removeGroup(key);
            remove(key);
        }
    }

    /**
     * Posts every showing notification again, as after an update of the app.
     */
    public static void refreshAll() {
        Set<String> idens = new HashSet<String>();
        synchronized (Notifier.NotificationStore.class) {
            for (String groupKey : Notifier.NotificationStore.getAllGroupKeys())
                idens.addAll(Notifier.NotificationStore.getKeys(groupKey));
        }
        Notifier.processKeys(idens);
    }
}
