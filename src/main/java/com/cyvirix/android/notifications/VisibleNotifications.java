package com.cyvirix.android.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvirix.android.CyvirixApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the pushes whose notification NotificationService has shown and nothing has cancelled
 * since, kept in preferences so they outlive the process as the notifications do.
 */
public final class VisibleNotifications {
    private static final String KEY = "push_ids";

    private static SharedPreferences prefs() {
        return CyvirixApplication.instance.getSharedPreferences("visible_notifications", Context.MODE_PRIVATE);
    }

    public static synchronized boolean contains(long pushId) {
        return prefs().getStringSet(KEY, new HashSet<String>()).contains(Long.toString(pushId));
    }

    public static synchronized void add(long pushId) {
        Set<String> ids = new HashSet<String>(prefs().getStringSet(KEY, new HashSet<String>()));
        ids.add(Long.toString(pushId));
        prefs().edit().putStringSet(KEY, ids).apply();
    }

    public static synchronized void remove(long pushId) {
        Set<String> ids = new HashSet<String>(prefs().getStringSet(KEY, new HashSet<String>()));
        ids.remove(Long.toString(pushId));
        prefs().edit().putStringSet(KEY, ids).apply();
    }
}
