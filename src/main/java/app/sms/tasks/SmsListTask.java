/*
 * Runnable that captures a timestamp and a JSONArray at construction and passes both, in that
 * order, to SmsSync.updateThread on whichever thread runs it.
 */
package app.sms.tasks;

import com.cyvirix.android.sms.SmsSync;

import org.json.JSONArray;

public final class SmsListTask implements Runnable {
    public final long timestamp;

    public final JSONArray notifications;

    public SmsListTask(long timestamp, JSONArray notifications) {
        this.timestamp = timestamp;
        this.notifications = notifications;
    }

    @Override
    public final void run() {
        SmsSync.updateThread(timestamp, notifications);
    }
}
