/*
 * Holds an intent and its finisher so that SyncTask.postSync can run later on whatever thread or
 * executor runs this Runnable.
 */
package app.sync2;

import android.content.Intent;

import com.cyvirix.android.etc.SyncReceiver;

public final class IntentRunnable implements Runnable {
    public final Intent intent;
    public final SyncReceiver.AsyncFinisher receiver;

    public IntentRunnable(Intent intent, SyncReceiver.AsyncFinisher receiver) {
        this.intent = intent;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        SyncTask.postSync(this.intent, this.receiver);
    }
}
