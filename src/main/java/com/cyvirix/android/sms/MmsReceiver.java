/*
 * On an incoming MMS broadcast, raises the shared SmsObserverReceiver.delayMillis to 6000 ms and
 * schedules an MmsReceiverTask after that delay. It then sends a refresh broadcast so the observer
 * is re-registered. resetDelay restores 500 ms, the value SmsObserverReceiver starts with.
 */
package com.cyvirix.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.sms.tasks.MmsReceiverTask;

public class MmsReceiver extends BroadcastReceiver {
    private static void setDefaultDelay() {
        SmsObserverReceiver.delayMillis = 500;
    }

    public static void resetDelay() {
        setDefaultDelay();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The observer reads delayMillis each time it schedules, so syncs triggered by content
            // changes from now on also wait 6000 ms until resetDelay is called.
            SmsObserverReceiver.delayMillis = 6000;
            new Handler().postDelayed(new MmsReceiverTask(), SmsObserverReceiver.delayMillis);
        } catch (Throwable e) {
            // scheduling failed, fall back to the short delay
            SmsObserverReceiver.delayMillis = 500;
        }
        SmsObserverReceiver.sendRefresh();
    }
}
