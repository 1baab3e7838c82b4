/*
 * Defers SyncTask.copyPushToClipboard for one push until a thread or handler runs it.
 */
package app.sync2;

import app.model.push.Push;

public final class PushRunnable implements Runnable {
    public final Push push;

    public PushRunnable(Push push) {
        this.push = push;
    }

    @Override
    public final void run() {
        SyncTask.copyPushToClipboard(this.push);
    }
}
