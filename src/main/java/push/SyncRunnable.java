/*
 * Lets a sync receiver's finisher be queued as a task; running it calls finish on the callback.
 */
package push;

import com.cyvirix.android.etc.SyncReceiver;

public final class SyncRunnable implements Runnable {

    public final SyncReceiver.AsyncFinisher callback;

    public SyncRunnable(SyncReceiver.AsyncFinisher callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.finish();
    }

}
