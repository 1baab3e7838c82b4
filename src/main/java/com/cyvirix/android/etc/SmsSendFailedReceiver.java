/*
 * Marks a remote text as failed when a broadcast names its guid in EXTRA_TEXT. The pending list is
 * searched under the RemoteTextingService class lock, and markFailed runs after that lock is
 * released. A guid that is unknown or missing changes nothing and posts no event.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.data.model.SmsMessage;
import com.cyvirix.android.util.Events;

public class SmsSendFailedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Find the pending message by its guid
        SmsMessage pendingMessage = null;
        String messageGuid = intent.getStringExtra(Intent.EXTRA_TEXT);
        synchronized (RemoteTextingService.class) {
            for (SmsMessage message : RemoteTextingService.pendingMessages) {
                if (message.guid.equals(messageGuid)) {
                    pendingMessage = message;
                    break;
                }
            }
        }

        // Mark the message as failed
        if (pendingMessage != null) {
            RemoteTextingService.markFailed(pendingMessage);
            Events.post(new RemoteTextsChangedEvent());
        }
    }
}
