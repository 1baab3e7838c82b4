package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.analytics.Analytics;

/**
 * Only the listed result codes count as failures. Every other code is ignored. On failure, the
 * guid from EXTRA_TEXT goes to SmsFailureTask.
 */
public class SmsSentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (getResultCode()) {
            // Result codes that mean the message was not sent
            case 1:
            case 2:
            case 3:
            case 4:
            case 999:
                Analytics.send(Analytics.newEvent("sms_send_failed", 0L).with("code", getResultCode()));

                // Get the intent extra containing the message guid
                String guid = intent.getStringExtra(Intent.EXTRA_TEXT);

                new SmsFailureTask(guid).start();
                break;
            default:
                break;
        }
    }
}
