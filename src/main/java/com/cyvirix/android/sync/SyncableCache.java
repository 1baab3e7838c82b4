package com.cyvirix.android.sync;

import com.cyvirix.android.models.streams.ChannelStream;
import com.cyvirix.android.models.streams.Contact;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Grant;
import com.cyvirix.android.models.streams.Subscription;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SyncableCache {
    /**
     * One thread per syncable type, so each cache can load at the same time as the others.
     */
    static final Executor executor = Executors.newFixedThreadPool(SyncableType.values().length);

    public static final SyncableCache$InnerSyncableCache<Device> devices =
            new SyncableCache$InnerSyncableCache<Device>(SyncableType.DEVICES);
    public static final SyncableCache$InnerSyncableCache<Contact> contacts =
            new SyncableCache$InnerSyncableCache<Contact>(SyncableType.CONTACTS);
    public static final SyncableCache$InnerSyncableCache<Subscription> subscriptions =
            new SyncableCache$InnerSyncableCache<Subscription>(SyncableType.SUBSCRIPTIONS);
    public static final SyncableCache$InnerSyncableCache<ChannelStream> channels =
            new SyncableCache$InnerSyncableCache<ChannelStream>(SyncableType.CHANNELS);
    public static final SyncableCache$InnerSyncableCache<Grant> grants =
            new SyncableCache$InnerSyncableCache<Grant>(SyncableType.GRANTS);

    /**
     * Each invalidate drops the cached result and starts a fresh load right away. Calling this
     * queues five reloads at once.
     */
    public static void invalidateAll() {
        devices.invalidate();
        contacts.invalidate();
        subscriptions.invalidate();
        channels.invalidate();
        grants.invalidate();
    }
}
