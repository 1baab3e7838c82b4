/*
 * Runnable whose run calls MmsReceiver.resetDelay with no arguments.
 */
package app.sms.tasks;

import com.cyvirix.android.sms.MmsReceiver;

public final class MmsReceiverTask implements Runnable {
    @Override
    public final void run() {
        MmsReceiver.resetDelay();
    }
}
