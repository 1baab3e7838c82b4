package com.cyvirix.android.notifications.mirroring;

import android.util.LruCache;

/**
 * Keeps the last mirrored text per notification key so identical notifications are not mirrored again.
 */
final class NotificationTextCache {
    /**
     * Holds the last mirrored text for at most 16 notification keys. The least recently used key
     * is evicted.
     */
    private static LruCache<String, CharSequence> cache = new LruCache<String, CharSequence>(16);

    static CharSequence getCachedText(String notificationKey) {
        synchronized (NotificationTextCache.class) {
            return cache.get(notificationKey);
        }
    }

    static void putCachedText(String notificationKey, CharSequence text) {
        synchronized (NotificationTextCache.class) {
            // LruCache does not accept null values, so null means removing the entry.
            if (text == null) cache.remove(notificationKey);
            else cache.put(notificationKey, text);
        }
    }
}
