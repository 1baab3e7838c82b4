/*
 * Runnable that stores an Intent and an AsyncFinisher and forwards both to SmsSync.runSync, so the
 * sync executes on whichever thread runs the task.
 */
package app.sms.tasks;

import android.content.Intent;

import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.sms.SmsSync;

public final class SyncIntentTask implements Runnable {
    public final Intent intent;

    public final SyncReceiver.AsyncFinisher callback;

    public SyncIntentTask(Intent intent, SyncReceiver.AsyncFinisher callback) {
        this.intent = intent;
        this.callback = callback;
    }

    @Override
    public final void run() {
        SmsSync.runSync(intent, callback);
    }
}
