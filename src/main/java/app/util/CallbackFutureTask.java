package app.util;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class CallbackFutureTask<T> extends FutureTask<T> {
    private volatile Runnable callback;

    public CallbackFutureTask(Callable<T> callable) {
        super(callable);
    }

    /**
     * Cancelled tasks never run the callback. A finished task runs it at once on the caller's
     * thread; otherwise done() runs it on the finishing thread. A later call replaces an earlier
     * stored callback.
     */
    public void setCallback(Runnable callback) {
        if (isCancelled()) {
            return;
        }

        if (isDone()) {
            callback.run();
        } else {
            this.callback = callback;
        }
    }

    @Override
    protected void done() {
        super.done();

        if (!isCancelled() && callback != null) {
            callback.run();
        }
    }
}
