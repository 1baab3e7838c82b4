/*
 * Keeps the last mirrored JSON for each package in an LRU cache of 16 entries. Putting null
 * removes the entry, so getRecent returns null both for a package never seen and for one that was
 * cleared.
 */
package com.cyvirix.android.notifications.mirroring;

import android.util.LruCache;

import org.json.JSONObject;

class RecentlyMirrored {
    private static LruCache<String, JSONObject> cache = new LruCache<>(16);

    static synchronized void putRecent(String packageName, JSONObject json) {
        if (json == null) {
            cache.remove(packageName);
        } else {
            cache.put(packageName, json);
        }
    }

    static synchronized JSONObject getRecent(String packageName) {
        return cache.get(packageName);
    }
}
