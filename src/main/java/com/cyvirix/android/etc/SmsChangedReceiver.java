package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.ui.MessagesCache;
import com.cyvirix.android.ui.ThreadsCache;
import com.cyvirix.android.util.Events;

/**
 * Empties the thread and message caches so the next reads reload them, then notifies listeners.
 * Each cache is cleared under its own class lock.
 */
public class SmsChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (ThreadsCache.class) {
            ThreadsCache.entries.clear();
        }

        synchronized (MessagesCache.class) {
            MessagesCache.entries.clear();
        }

        Events.post(new SmsChangedEvent());
    }
}
