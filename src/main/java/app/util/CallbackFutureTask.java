/*
 * Runs a callable as a FutureTask and runs one stored callback once the task completes, whether
 * setCallback is called before or after completion; done() skips the callback for a cancelled
 * task.
 */
package app.util;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class CallbackFutureTask<T> extends FutureTask<T> {
    private volatile Runnable callback;

    public CallbackFutureTask(Callable<T> callable) {
        super(callable);
    }

    public void setCallback(Runnable callback) {
        if (isCancelled()) {
            return;
        }

        // The lock pairs with the one in done(): either the callback is stored before done() reads
        // it, or isDone is already true and it runs right here, so it is not lost between the two.
        synchronized (this) {
            if (!isDone()) {
                this.callback = callback;
                return;
            }
            this.callback = null;
        }
        callback.run();
    }

    @Override
    protected void done() {
        super.done();

        Runnable stored;
        synchronized (this) {
            // Taking and clearing the field under the lock means a callback stored concurrently
            // runs only once.
            stored = callback;
            callback = null;
        }
        if (!isCancelled() && stored != null) {
            stored.run();
        }
    }
}
