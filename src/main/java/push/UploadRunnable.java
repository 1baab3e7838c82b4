/*
 * Pairs an upload receiver with an intent so the upload can run as a queued task; running it
 * passes both to UploadFileReceiver.runUpload.
 */
package push;

import android.content.Intent;

import com.cyvirix.android.etc.UploadFileReceiver;

public final class UploadRunnable implements Runnable {

    public final UploadFileReceiver uploadFileReceiver;
    public final Intent intent;

    public UploadRunnable(UploadFileReceiver uploadFileReceiver, Intent intent) {
        this.uploadFileReceiver = uploadFileReceiver;
        this.intent = intent;
    }

    @Override
    public final void run() {
        UploadFileReceiver.runUpload(uploadFileReceiver, intent);
    }

}
