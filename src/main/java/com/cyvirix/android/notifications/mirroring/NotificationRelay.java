package com.cyvirix.android.notifications.mirroring;

import android.app.Notification;
import android.content.ComponentCallbacks2;

/**
 * Hands the notifications that the accessibility service sees to Mirroring, and lets go of the
 * notifications held for later dismissal when memory runs low.
 */
class NotificationRelay {
    static void mirror(String packageName, int id, String tag, Notification notification) {
        Mirroring.mirrorSpec(new NotificationSpec(packageName, id, tag, notification));
    }

    static void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            synchronized (Mirroring.class) { Mirroring.pendingSpecs.clear(); }
        }
    }
}
