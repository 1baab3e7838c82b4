/*
 * Handles a send-failure broadcast carrying a guid in EXTRA_TEXT. It searches
 * RemoteTextingService.pendingMessages under that class's lock; on a match it marks the message
 * failed and posts MessagesChangedEvent. An unknown guid is ignored.
 */
package com.cyvirix.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.model.push.ThreadMessage;
import app.util.Events;

public class SmsSendFailedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String guid = intent.getStringExtra(Intent.EXTRA_TEXT);
        ThreadMessage failedMessage = null;
        synchronized (RemoteTextingService.class) {
            for (ThreadMessage message : RemoteTextingService.pendingMessages) {
                if (message.guid.equals(guid)) {
                    failedMessage = message;
                    break;
                }
            }
        }
        // markSendFailed takes the same lock itself, so it is called after the search block has
        // released it.
        if (failedMessage != null) {
            RemoteTextingService.markSendFailed(failedMessage);
            Events.post(new RemoteTextingService.MessagesChangedEvent());
        }
    }
}
