/*
 * Each run posts one SyncReceiver.SyncEvent announcing that cached entities changed.
 */
package app.sync;

public final class NotifyRunnable implements Runnable {
    @Override
    public final void run() {
        SyncCache.EntityCache.notifyAllChanged();
    }
}
