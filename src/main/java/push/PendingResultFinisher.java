/*
 * Calls finish on the held broadcast pending result when run, ending that broadcast; the platform
 * throws if one pending result is finished twice.
 */
package push;

import android.content.BroadcastReceiver;

public final class PendingResultFinisher implements Runnable {

    public final BroadcastReceiver.PendingResult pendingResult;

    public PendingResultFinisher(BroadcastReceiver.PendingResult pendingResult) {
        this.pendingResult = pendingResult;
    }

    @Override
    public final void run() {
        pendingResult.finish();
    }

}
