/*
 * Decides which push groups need their notifications rebuilt and keeps, per group key, the set of
 * push idens already notified. Pushes are grouped by getGroupKey (the sender for incoming pushes,
 * the iden otherwise), each group is sorted, and notifyGroups passes each group to
 * NotificationPoster.postNotification. NotificationStore keeps the idens in a private
 * SharedPreferences file. init must run first: it opens the store and starts the thread that
 * postUpdate posts to. Every store access, as well as sync, dismiss, markNotified and
 * notifyGroups, locks NotificationStore.class.
 */
package com.cyvirix.android.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyvirix.android.CyvirixApplication;

import app.model.push.Push;

import app.util.AndroidUtils;
import app.util.CrashReporter;

import tasks.NotifyRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final public class Notifier {
    /**
     * Null until init runs, so postUpdate depends on init having been called.
     */
    private static Handler handler;

    /**
     * Loads and posts on the caller's thread; keys are push idens.
     */
    public static void processKeys(Collection<String> keys) {
        processSerialized(keys);
    }

    /**
     * When idens remain in the group, it is reposted with them on the handler thread. Otherwise
     * the notification is cancelled using the same hashed id that postNotification used.
     */
    public static void dismiss(Push push) {
        synchronized (NotificationStore.class) {
            Set<String> keys = NotificationStore.removeNotification(push);

            if (keys.size() > 0) {
                postUpdate(keys);
            } else {
                AndroidUtils.getNotificationManager().cancel(Objects.hash(Notifier.getGroupKey(push)));
            }
        }
    }

    /**
     * Returns the key of the notification group a push belongs to: the stream key for incoming
     * pushes, otherwise the push's own iden
     */
    public static String getGroupKey(Push push) {
        if (push.direction == Push.Direction.INCOMING) {
            return push.getSender();
        } else {
            return push.iden;
        }
    }

    /**
     * The HashMap leaves group order unspecified. Each list is sorted by Push's natural ordering,
     * which fixes which push is pushes.get(0) for the poster.
     */
    private static Map<String, List<Push>> groupByKey(Collection<Push> pushes) {
        Map<String, List<Push>> groupedPushes = new HashMap<>();

        for (Push push : pushes) {
            String key = getGroupKey(push);
            List<Push> pushGroup = groupedPushes.get(key);

            if (pushGroup == null) {
                pushGroup = new ArrayList<>();
                groupedPushes.put(key, pushGroup);
            }

            pushGroup.add(push);
        }

        for (List<Push> pushGroup : groupedPushes.values()) {
            Collections.sort(pushGroup);
        }

        return groupedPushes;
    }

    public static void init() {
        NotificationStore.open();

        HandlerThread thread = new HandlerThread("NotifierThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private static void processSerialized(Collection<String> keys) {
        List<Push> pushes = new ArrayList<Push>();

        for (String key : keys) {
            try {
                // A key that fails to load is reported and skipped while the others are still
                // posted. If every key fails, no group is posted.
                Push push = Push.load(Push.pushUri(key));
                pushes.add(push);
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }

        notifyGroups(groupByKey(pushes));
    }

    private static void postUpdate(Collection<String> keys) {
        handler.post(new NotifyRunnable(keys));
    }

    public static void sync(Collection<Push> allPushes) {
        synchronized (NotificationStore.class) {
            Map<String, List<Push>> groups = groupByKey(allPushes);

            // Only stored groups are walked here; groups in allPushes with no stored entry stay in
            // groups and are posted as new.
            for (String groupKey : NotificationStore.getAllGroupKeys()) {
                List<Push> pushes = groups.get(groupKey);
                Set<String> knownKeys = NotificationStore.getKeys(groupKey);
                // A quick size check comes first, then membership. Example: known {a,b} and pushes
                // [a,c] have equal sizes, but c is missing, so the group is rebuilt.
                boolean allKnown = (pushes != null) && (pushes.size() == knownKeys.size());

                // Cancel the notification of a group that no longer has pushes
                if (pushes == null) {
                    // The group has no pushes left, so its notification is cancelled and its
                    // stored entry dropped.
                    AndroidUtils.getNotificationManager().cancel(Objects.hash(groupKey));
                    NotificationStore.removeGroup(groupKey);
                    continue;
                }

                // Check is this group already processed
                if (allKnown) {
                    for (Push push : pushes) {
                        if (!knownKeys.contains(push.iden)) {
                            allKnown = false;
                            break;
                        }
                    }
                }

                // Don't touch the already processed group
                if (allKnown) {
                    groups.remove(groupKey);
                }
            }

            // Rebuild notifications
            notifyGroups(groups);

            // Permanently store keys for next synchronization
            for (String groupKey : groups.keySet()) {
                // The stored set is replaced with exactly the current idens, which drops idens
                // that are gone.
                Set<String> keys = new HashSet<String>();

                for (Push push : groups.get(groupKey)) {
                    keys.add(push.iden);
                }

                NotificationStore.putKeys(groupKey, keys);
            }
        }
    }

    public static void markNotified(Push push) {
        synchronized (NotificationStore.class) {
            String groupKey = getGroupKey(push);
            Set<String> keys = NotificationStore.getKeys(groupKey);

            // Works on a copy from getKeys, so the change only counts once putKeys writes it back.
            keys.add(push.iden);

            NotificationStore.putKeys(groupKey, keys);

            // Reposts on the handler thread using every known iden of the group, not just this
            // push.
            postUpdate(keys);
        }
    }

    private static void notifyGroups(Map<String, List<Push>> groups) {
        synchronized (NotificationStore.class) {
            for (String groupKey : groups.keySet()) {
                List<Push> pushes = groups.get(groupKey);
                Set<String> knownKeys = NotificationStore.getKeys(groupKey);

                boolean needsUpdate = false;

                // If the group has more pushes than known keys, or one of its pushes is not
                // among the known keys, the notification alerts again
                if (pushes.size() > knownKeys.size()) {
                    needsUpdate = true;
                } else {
                    for (Push p : pushes) {
                        if (!knownKeys.contains(p.iden)) {
                            needsUpdate = true;
                            break;
                        }
                    }
                }

                try {
                    // Always passes notifiedPushBox true, so a single push from a channel-like
                    // target is posted as a group summary.
                    NotificationPoster.postNotification(groupKey, pushes, needsUpdate, true);
                } catch (Exception e) {
                    // Matches the message with contains after a null check; other exceptions are
                    // reported and the loop goes on to the next group.
                    if (e.getMessage() != null && e.getMessage().contains("bad array lengths")) {
                        continue;
                    }
                    CrashReporter.reportException(e);
                }
            }
        }
    }

    /**
     * Each preference entry maps a group key to the set of notified idens. Any entry in the
     * "notifier" file counts as a group key.
     */
    public static class NotificationStore {
        private static SharedPreferences prefs;

        public static void clearAll() {
            synchronized (NotificationStore.class) {
                prefs.edit().clear().apply();
            }
        }

        public static boolean isNotified(Push push) {
            synchronized (NotificationStore.class) {
                String groupKey = Notifier.getGroupKey(push);
                Set<String> keys = NotificationStore.getKeys(groupKey);

                return keys.contains(push.iden);
            }
        }

        // Get all groupKey
        static Set<String> getAllGroupKeys() {
            synchronized (NotificationStore.class) {
                return prefs.getAll().keySet();
            }
        }

        // All of the notified push iden
        static Set<String> getKeys(String groupKey) {
            synchronized (NotificationStore.class) {
                // Returns a fresh copy, so callers may change it and write it back through
                // putKeys; a missing key gives an empty set.
                return new HashSet<String>(prefs.getStringSet(groupKey, new HashSet<String>()));
            }
        }

        static void open() {
            synchronized (NotificationStore.class) {
                prefs = CyvirixApplication.instance.getSharedPreferences("notifier", Context.MODE_PRIVATE);
            }
        }

        static Set<String> removeNotification(Push push) {
            synchronized (NotificationStore.class) {
                String groupKey = Notifier.getGroupKey(push);
                Set<String> keys = NotificationStore.getKeys(groupKey);

                keys.remove(push.iden);

                // An empty set removes the entry so getAllGroupKeys stops reporting the group.
                if (keys.size() == 0) {
                    prefs.edit().remove(groupKey).apply();
                } else {
                    prefs.edit().putStringSet(groupKey, keys).apply();
                }

                return keys;
            }
        }

        static void removeGroup(String groupKey) {
            synchronized (NotificationStore.class) {
                prefs.edit().remove(groupKey).apply();
            }
        }

        static void putKeys(String groupKey, Set<String> keys) {
            synchronized (NotificationStore.class) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so later reads under the lock see the new set.
                prefs.edit().putStringSet(groupKey, keys).apply();
            }
        }
    }

}
