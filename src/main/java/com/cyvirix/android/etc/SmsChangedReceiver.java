/*
 * On an SMS-change broadcast, empties two thread caches, each under the lock of the class that
 * owns it. It then posts an SmsNotifierCallback event so that listeners can react.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.ui.ThreadLoader;

import app.fragments.ThreadListLoader;
import app.sms.tasks.SmsNotifier.SmsNotifierCallback;
import app.util.Events;

public class SmsChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (ThreadListLoader.class) {
            ThreadListLoader.threadCache.clear();
        }

        synchronized (ThreadLoader.class) {
            ThreadLoader.threadCache.clear();
        }

        Events.post(new SmsNotifierCallback());
    }
}
