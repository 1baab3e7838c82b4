/*
 * Callable that reloads an EntityCache from its table, publishing the result as the cache's
 * snapshot and returning it.
 */
package app.sync;

import java.util.concurrent.Callable;

public final class ItemsCallable implements Callable {
    public final SyncCache.EntityCache cache;

    public ItemsCallable(SyncCache.EntityCache entityCache) {
        this.cache = entityCache;
    }

    @Override
    public final Object call() {
        return SyncCache.EntityCache.itemsOf(this.cache);
    }
}
