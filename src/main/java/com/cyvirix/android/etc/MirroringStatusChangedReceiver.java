package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.util.Event;
import com.cyvirix.substruct.util.EventBus;

/**
 * Posts a mirroring status event to the event bus when it receives a broadcast
 */
public class MirroringStatusChangedReceiver extends BroadcastReceiver {
    /**
     * The broadcast carries no data. Listeners must read the current mirroring state themselves.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.post(new MirroringStatusEvent());
    }

    /**
     * Sends a broadcast to this receiver
     */
    public static void sendStatusChangedBroadcast() {
        // The explicit component means only this receiver gets the broadcast. Using the
        // application context lets callers send it without holding a Context.
        Intent statusChangedIntent = new Intent(CyvirixApplication.instance, MirroringStatusChangedReceiver.class);
        CyvirixApplication.instance.sendBroadcast(statusChangedIntent);
    }

    /**
     * An empty marker event. It only signals that the mirroring status changed.
     */
    public static class MirroringStatusEvent extends Event {
    }
}
