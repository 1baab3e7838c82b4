/*
 * Keeps a process-wide set of group keys for conversations that are currently open, guarded by one
 * shared lock so calls from any thread see a consistent set. Opening a key also broadcasts that
 * group's dismiss intent; closing only removes the key.
 */
package com.cyvirix.android.notifications;

import com.cyvirix.android.CyvirixApplication;

import java.util.HashSet;
import java.util.Set;

public class OpenConversations {

    private static final Object lock = new Object();
    private static final Set<String> openConversations = new HashSet<>();

    public static void open(String groupKey) {
        synchronized (OpenConversations.lock) {
            OpenConversations.openConversations.add(groupKey);
            // The broadcast goes out on every open call, even when the key was already in the set.
            CyvirixApplication.instance.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(groupKey));
        }
    }

    public static void close(String groupKey) {
        synchronized (OpenConversations.lock) {
            OpenConversations.openConversations.remove(groupKey);
        }
    }

    public static boolean isOpen(String groupKey) {
        synchronized (OpenConversations.lock) {
            return openConversations.contains(groupKey);
        }
    }
}
