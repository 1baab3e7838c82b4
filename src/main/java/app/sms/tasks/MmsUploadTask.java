/*
 * Runnable that hands the Intent given at construction to UploadMmsReceiver.upload, on whatever
 * thread runs it.
 */
package app.sms.tasks;

import android.content.Intent;

import com.cyvirix.android.sms.UploadMmsReceiver;

/* MMS upload task */
public final class MmsUploadTask implements Runnable {
    public final Intent intent;

    public MmsUploadTask(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void run() {
        UploadMmsReceiver.upload(intent);
    }
}
