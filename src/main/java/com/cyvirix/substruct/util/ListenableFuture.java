package com.cyvirix.substruct.util;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Extends FutureTask with the ability to add a listener that runs upon completion.
 */
public class ListenableFuture<T> extends FutureTask<T> {
    private volatile Runnable listener;

    public ListenableFuture(Callable<T> callable) {
        super(callable);
    }

    public final synchronized void addListener(Runnable listener) {
        MorePreconditions.checkNotNull(listener);
        // A cancelled future never runs its listener.
        if (!isCancelled()) {
            // When the task is already done the listener runs at once on the calling thread
            // instead of being stored.
            if (isDone())
                listener.run();
            else
                this.listener = listener; // only a single listener is kept
        }
    }

    @Override
    protected synchronized void done() {
        super.done();
        // Runs on whichever thread completed the task.
        if (!isCancelled() && listener != null)
            listener.run(); // notify listener
    }
}
