/*
 * Runnable that calls SmsSyncReceiver.requestSync on whichever thread executes it.
 */
package app.sms.tasks;

import com.cyvirix.android.sms.SmsSyncReceiver;

public final class SmsSyncTask implements Runnable {
    @Override
    public final void run() {
        SmsSyncReceiver.requestSync();
    }
}
