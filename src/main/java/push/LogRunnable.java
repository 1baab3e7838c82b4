/*
 * Carries a log message and a broadcast's pending result so logging can run later as a queued
 * task; running it hands both to LogBroadcastReceiver.log.
 */
package push;

import android.content.BroadcastReceiver;

import com.cyvirix.android.etc.LogBroadcastReceiver;

public final class LogRunnable implements Runnable {

    public final String logMessage;
    public final BroadcastReceiver.PendingResult pendingResult;

    public LogRunnable(String logMessage, BroadcastReceiver.PendingResult pendingResult) {
        this.logMessage = logMessage;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void run() {
        LogBroadcastReceiver.log(logMessage, pendingResult);
    }

}
