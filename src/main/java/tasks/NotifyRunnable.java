package tasks;

import com.cyvirix.android.notifications.Notifier;

import java.util.Collection;

/**
 * Runs on the Notifier's handler thread: loads the pushes of the given keys and posts their
 * notifications.
 */
public final class NotifyRunnable implements Runnable {
    private final Collection<String> keys;

    public NotifyRunnable(Collection<String> keys) {
        this.keys = keys;
    }

    @Override
    public final void run() {
        Notifier.processKeys(keys);
    }
}
