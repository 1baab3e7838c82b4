/*
 * Process-wide, lazily loaded in-memory caches, one per synced model type, each read from that
 * type's content URI. Each InnerSyncableCache holds a ListenableFuture that loads and sorts the
 * rows on a shared thread pool. The first read starts the load; non-blocking reads return a
 * placeholder or null until it finishes, while blocking reads wait for it. invalidate drops the
 * future and starts a fresh load at once, and a listener on the future calls the type's
 * notifyChanged when loading completes.
 */
package com.cyvirix.android.sync;

import com.cyvirix.android.models.Syncable;
import com.cyvirix.android.models.streams.Channel;
import com.cyvirix.android.models.streams.Contact;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Grant;
import com.cyvirix.android.models.streams.Subscription;
import com.cyvirix.substruct.db.BaseCursor;
import com.cyvirix.substruct.db.DB;
import com.cyvirix.substruct.util.ListenableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SyncableCache {
    /**
     * One thread per SyncableType value, so the loads for all types can run at the same time
     * without queuing behind one another.
     */
    static final Executor executor = Executors.newFixedThreadPool(SyncableType.values().length);

    public static final InnerSyncableCache<Device> devices =
            new InnerSyncableCache<Device>(SyncableType.DEVICES);
    public static final InnerSyncableCache<Contact> contacts =
            new InnerSyncableCache<Contact>(SyncableType.CONTACTS);
    public static final InnerSyncableCache<Subscription> subscriptions =
            new InnerSyncableCache<Subscription>(SyncableType.SUBSCRIPTIONS);
    public static final InnerSyncableCache<Channel> channels =
            new InnerSyncableCache<Channel>(SyncableType.CHANNELS);
    public static final InnerSyncableCache<Grant> grants =
            new InnerSyncableCache<Grant>(SyncableType.GRANTS);

    public static void invalidateAll() {
        devices.invalidate();
        contacts.invalidate();
        subscriptions.invalidate();
        channels.invalidate();
        grants.invalidate();
    }

    public static class InnerSyncableCache<T extends Syncable & Comparable> {
        final SyncableType type;
        /**
         * While a load is pending, getItems returns this exact instance, so callers can detect
         * that state by reference comparison.
         */
        public final List<T> items = new ArrayList<T>();
        private final Object lock = new Object();
        /**
         * Null means no load has started since construction or since the last invalidate; every
         * read and write of it happens under lock.
         */
        private volatile ListenableFuture<List<T>> future;

        public InnerSyncableCache(SyncableType type) {
            this.type = type;
        }

        public final void invalidate() {
            synchronized (lock) {
                future = null;
            }
            getItems();
        }

        public final List<T> getItems() {
            synchronized (lock) {
                if (future != null && future.isDone()) {
                    // Returns a fresh copy, so callers can modify the result without changing the
                    // cached list.
                    return new ArrayList<T>(getFutureList(future));
                } else if (future == null) {
                    load();
                }
                // Reached on every read that arrives while loading, so each such call adds another
                // listener to the same future.
                notifyOnLoad();
            }
            // Still loading: hand out the shared placeholder list
            return items;
        }

        public final List<T> getItemsCopy() {
            ListenableFuture<List<T>> current;
            synchronized (lock) {
                if (future == null) {
                    load();
                }
                current = this.future;
            }
            // Waits for the load outside the lock, so other readers are not held up meanwhile; a
            // failed load yields an empty list.
            return new ArrayList<T>(getFutureList(current));
        }

        public final T findByIden(String iden) {
            T result = null;
            synchronized (lock) {
                if (future != null && future.isDone()) {
                    result = findInFuture(future, iden);
                } else {
                    if (future == null) {
                        load();
                        notifyOnLoad();
                    }
                }
            }
            return result;
        }

        public final T awaitByIden(String iden) {
            ListenableFuture<List<T>> current;
            synchronized (lock) {
                if (future == null) {
                    load();
                }
                current = this.future;
            }
            return findInFuture(current, iden);
        }

        private void notifyOnLoad() {
            future.addListener(new Runnable() {
                @Override
                public void run() {
                    type.notifyChanged();
                }
            });
        }

        private void load() {
            synchronized (lock) {
                future = new ListenableFuture<List<T>>(new Callable<List<T>>() {
                    @Override
                    public List<T> call() {
                        return loadFromDb();
                    }
                });
                // The future itself is the task the pool runs, and its result is whatever
                // loadFromDb returns.
                SyncableCache.executor.execute(this.future);
            }
        }

        private static <T extends Syncable> List<T>
        getFutureList(ListenableFuture<List<T>> future) {
            List<T> result;
            try {
                result = future.get();
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                // Interruption, an exception thrown by the load, and cancellation all become an
                // empty list, so callers cannot tell a failure from an empty table.
                result = new ArrayList<T>(0);
            }
            return result;
        }

        private static <T extends Syncable> T findInFuture(ListenableFuture<List<T>> future, String iden) {
            T result = null;
            for (T item : getFutureList(future)) {
                // Tries a type-specific key first: a subscription matches by its channel's iden, a
                // grant by its client's iden, and a contact by its normalized email; any item also
                // matches by its own iden. The first match in sorted order wins, so among
                // duplicates the earlier item is returned.
                if (item instanceof Subscription && ((Subscription) item).channel.iden.equals(iden) ||
                        item instanceof Grant && ((Grant) item).client.iden.equals(iden) ||
                        item instanceof Contact && ((Contact) item).emailNormalized.equals(iden) ||
                        item.iden.equals(iden)) {
                    result = item;
                    break;
                }
            }
            return result;
        }

        final List<T> loadFromDb() {
            List<T> items = new ArrayList<T>();

            BaseCursor cursor = DB.from(type.getContentUri())
                    .select(new String[]{"data"})
                    .orderBy("created ASC")
                    .run();
            try {
                while (cursor.moveToNext()) {
                    try {
                        JSONObject json = cursor.getJson("data");
                        // A row whose JSON cannot be read or parsed is logged and skipped, so one
                        // bad row does not empty the cache.
                        items.add((T) type.parse(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Collections.sort is stable, so items that compare equal keep the
                // created-ascending order returned by the query.
                Collections.sort(items);
            } finally {
                if (Collections.singletonList(cursor).get(0) != null) {
                    cursor.close();
                }
            }
            return items;
        }
    }
}
