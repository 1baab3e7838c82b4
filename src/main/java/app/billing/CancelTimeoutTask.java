/*
 * When run, cancels the watched future with interruption if it is still pending, logs a warning,
 * then runs the timeout action when one was supplied.
 */
package app.billing;

import java.util.concurrent.Future;

public final class CancelTimeoutTask implements Runnable {
    public final Future future;

    public final Runnable timeoutAction;

    public CancelTimeoutTask(Future future, Runnable timeoutAction) {
        this.future = future;
        this.timeoutAction = timeoutAction;
    }

    @Override
    public final void run() {
        Future taskFuture = this.future;
        Runnable action = this.timeoutAction;
        // Finished or already cancelled futures are left alone, so a second run after a cancel
        // does nothing.
        if (!taskFuture.isDone() && !taskFuture.isCancelled()) {
            taskFuture.cancel(true);
            com.google.android.gms.internal.play_billing.b0_2.i("BillingClient", "Async task is taking too long, cancel it!");
            if (action != null) {
                action.run();
            }
        }
    }
}
