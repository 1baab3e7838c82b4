/*
 * Keeps sorted in-memory lists of devices, chats, subscriptions, channels and grants, each loaded
 * from its table on a shared pool and searched by key. The first access to a cache submits a load
 * task, and that task publishes its result as the cache's snapshot. Blocking lookups wait on that
 * task, while the loaded variants search the current snapshot at once. clearCaches resets caches
 * to unloaded, whereas invalidateCaches reloads while the old snapshots stay readable.
 */
package app.sync;

import android.database.Cursor;

import com.cyvirix.android.etc.SyncReceiver;

import app.model.push.Account2;
import app.model.push.Channel;
import app.model.push.Channel2;
import app.model.push.Chat;
import app.model.push.Chat2;
import app.model.push.DefaultUser;
import app.model.push.Device;
import app.model.push.PushTarget;

import app.util.CallbackFutureTask;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.CursorUtil;
import app.util.Events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public final class SyncCache {
    /**
     * Sized by the seven SyncType constants, which is more than the five caches, so their loads
     * can run in parallel.
     */
    private static final Executor executor = Executors.newFixedThreadPool(SyncType.values().length);
    public static final EntityCache<Device> devices = new EntityCache<>(SyncType.DEVICES);
    public static final EntityCache<Chat> chats = new EntityCache<>(SyncType.CHATS);
    public static final EntityCache<Channel2> subscriptions = new EntityCache<>(SyncType.SUBSCRIPTIONS);
    public static final EntityCache<Channel> channels = new EntityCache<>(SyncType.CHANNELS);
    public static final EntityCache<Chat2> grants = new EntityCache<>(SyncType.GRANTS);

    /**
     * Account and default-user keys are checked first. Otherwise all five caches are queried
     * before choosing, so the call waits on every load, and a key found in several caches resolves
     * to devices first and grants last.
     */
    public static PushTarget findSyncable(String str) {
        if (str.equals(Account2.INSTANCE.getKey())) {
            return Account2.INSTANCE;
        }
        if (str.equals(DefaultUser.INSTANCE.getKey())) {
            return DefaultUser.INSTANCE;
        }
        PushTarget[] pushTargetArr = new PushTarget[5];
        pushTargetArr[0] = devices.getByKey(str);
        pushTargetArr[1] = chats.getByKey(str);
        pushTargetArr[2] = channels.getByKey(str);
        pushTargetArr[3] = subscriptions.getByKey(str);
        pushTargetArr[4] = grants.getByKey(str);
        return firstNonNull(pushTargetArr);
    }

    /**
     * Drops each task and resets each snapshot to the placeholder without reloading; the next
     * access starts a load.
     */
    public static void clearCaches() {
        devices.getSelection();
        chats.getSelection();
        subscriptions.getSelection();
        channels.getSelection();
        grants.getSelection();
    }

    /**
     * Non-blocking lookup: a cache whose snapshot is still the empty placeholder simply misses, so
     * null can mean not yet loaded.
     */
    public static PushTarget findLoadedSyncable(String str) {
        if (str.equals("me")) {
            return Account2.INSTANCE;
        }
        PushTarget[] pushTargetArr = new PushTarget[5];
        pushTargetArr[0] = devices.getLoadedByKey(str);
        pushTargetArr[1] = chats.getLoadedByKey(str);
        pushTargetArr[2] = channels.getLoadedByKey(str);
        pushTargetArr[3] = subscriptions.getLoadedByKey(str);
        pushTargetArr[4] = grants.getLoadedByKey(str);
        return firstNonNull(pushTargetArr);
    }

    private static <T> T firstNonNull(T... tArr) {
        for (T t : tArr) {
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    // Every cache must have a loaded snapshot, not the empty placeholder list
    public static boolean isLoaded() {
        // getSnapshot returns the placeholder itself while unloaded and a new copy afterwards, so
        // even an empty table counts as loaded; these calls also start any missing loads.
        return SyncReceiver.hasSyncCursor() && devices.getSnapshot() != devices.items && chats.getSnapshot() != chats.items && subscriptions.getSnapshot() != subscriptions.items && channels.getSnapshot() != channels.items && grants.getSnapshot() != grants.items;
    }

    /**
     * Unlike clearCaches, the old snapshots stay visible until each new load publishes.
     */
    public static void invalidateCaches() {
        if (SyncReceiver.hasSyncCursor()) {
            devices.getLatestPush();
            chats.getLatestPush();
            subscriptions.getLatestPush();
            channels.getLatestPush();
            grants.getLatestPush();
        }
    }

    /**
     * lock guards creating and replacing loadTask; snapshot is written by the pool thread, hence
     * volatile.
     */
    public static class EntityCache<T extends PushTarget & Comparable<PushTarget>> {
        private volatile CallbackFutureTask<List<T>> loadTask;
        /**
         * Sentinel list: while snapshot is this very object, the cache counts as unloaded.
         */
        public final List<T> items = new ArrayList();
        private final Object lock = new Object();
        private volatile List<T> snapshot = this.items;
        private final SyncType type;

        public EntityCache(SyncType syncType) {
            this.type = syncType;
        }

        public static List itemsOf(EntityCache cache) {
            return cache.getSelectionArgs();
        }

        public static void notifyAllChanged() {
            postChangeEvent();
        }

        // Matches the key against type-specific identifiers, then the iden
        private T findMatch(List<T> items, String key) {
            // Items are scanned in sorted order and the first item matching any rule wins, so a
            // key equal to one item's tag and to a later item's iden returns the earlier item.
            for (T item : items) {
                boolean isSubscription = item instanceof Channel2;
                if (isSubscription && ((Channel2) item).profile.iden.equals(key)) {
                    return item;
                }
                if (isSubscription && ((Channel2) item).profile.tag.equals(key)) {
                    return item;
                }
                if ((item instanceof Channel) && ((Channel) item).tag.equals(key)) {
                    return item;
                }
                if ((item instanceof Chat2) && ((Chat2) item).client.iden.equals(key)) {
                    return item;
                }
                if ((item instanceof Chat) && ((Chat) item).contact.email.equals(key)) {
                    return item;
                }
                if (item.getIden().equals(key)) {
                    return item;
                }
            }
            return null;
        }

        /**
         * A failed, interrupted or cancelled load yields an empty list, so lookups miss rather
         * than throw.
         */
        private List<T> awaitResult(FutureTask<List<T>> task) {
            try {
                return (List) task.get();
            } catch (InterruptedException | ExecutionException | CancellationException unused) {
                return new ArrayList(0);
            }
        }

        /**
         * Runs on a pool thread via ItemsCallable.
         */
        private List<T> getSelectionArgs() {
            List<T> loadFromDatabase = loadFromDatabase();
            this.snapshot = loadFromDatabase;
            return loadFromDatabase;
        }

        private static void postChangeEvent() {
            Events.post(new SyncReceiver.SyncEvent());
        }

        private List<T> loadFromDatabase() {
            ArrayList arrayList = new ArrayList();
            Cursor cursor = null;
            try {
                cursor = ContentResolverHelper.queryRows(this.type.getTableUri(), new String[]{"data"}, null, null, null);
                while (cursor.moveToNext()) {
                    arrayList.add((PushTarget) this.type.parse(new JSONObject(CursorUtil.getString(cursor, "data"))));
                }
            } catch (Exception e) {
                CrashReporter.reportException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // This Comparable order fixes which item findMatch returns first.
            Collections.sort(arrayList);
            return arrayList;
        }

        /**
         * Callers hold lock and have checked that loadTask is null; the new task has
         * NotifyRunnable set as its callback.
         */
        private void getIden() {
            ItemsCallable callable = new ItemsCallable(this);
            synchronized (lock) {
                loadTask = new CallbackFutureTask(callable);
                loadTask.setCallback(new NotifyRunnable());
                SyncCache.executor.execute(loadTask);
            }
        }

        public T getByKey(String str) {
            CallbackFutureTask<List<T>> current;
            synchronized (lock) {
                if (loadTask == null) {
                    getIden();
                }
                current = this.loadTask;
            }
            // Awaited outside the lock so a slow load does not block other threads; the search
            // uses the task's result, not snapshot.
            return findMatch(awaitResult(current), str);
        }

        public void getSelection() {
            synchronized (this.lock) {
                // The next access reloads from the table.
                this.loadTask = null;
            }
            this.snapshot = this.items;
        }

        public T getLoadedByKey(String key) {
            synchronized (lock) {
                if (loadTask == null) {
                    getIden();
                }
                // The search does not wait for a running load.
                return findMatch(snapshot, key);
            }
        }

        public T get(String key) {
            return getByKey(key);
        }

        public T find(String key) {
            return getByKey(key);
        }

        public List<T> getAll() {
            return copyAll();
        }

        public List<T> copyAll() {
            CallbackFutureTask<List<T>> current;
            synchronized (lock) {
                if (loadTask == null) {
                    getIden();
                }
                current = loadTask;
            }
            // Copied so callers can change the list without touching the task's shared result.
            return new ArrayList(awaitResult(current));
        }

        public List<T> getSnapshot() {
            synchronized (lock) {
                if (loadTask == null) {
                    getIden();
                }
            }
            List<T> list = snapshot;
            // isLoaded relies on this identity difference.
            return list != items ? new ArrayList(snapshot) : list;
        }

        /**
         * Starts a new load through getSnapshot, leaving the old snapshot in place until that load
         * publishes.
         */
        public void getLatestPush() {
            synchronized (lock) {
                loadTask = null;
            }
            getSnapshot();
        }
    }
}
