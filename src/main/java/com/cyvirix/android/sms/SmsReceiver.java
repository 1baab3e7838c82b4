/*
 * Handles incoming SMS broadcasts. It always triggers an observer refresh first. Only when a given
 * package is the default SMS app does it decode each PDU and append the sender and body to
 * recentMessages, capped at 10 entries. Any exception is reported rather than thrown.
 */
package com.cyvirix.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.LinkedList;

import app.util.AndroidUtils;
import app.util.CrashReporter;

public class SmsReceiver extends BroadcastReceiver {
    public static class ReceivedSms {
        /**
         * Set when the entry is built, that is when the PDU is decoded, not the carrier's send
         * time.
         */
        public final long timestampMillis = System.currentTimeMillis();
        public final String address, body;

        private ReceivedSms(String address, String body) {
            this.address = address;
            this.body = body;
        }
    }

    /**
     * Accessed here under the SmsReceiver.class lock; the oldest entry is at the head.
     */
    public static final LinkedList<ReceivedSms> recentMessages = new LinkedList<ReceivedSms>() {};

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sent before any check, so the sync observer is refreshed even when the method returns
        // early below.
        SmsObserverReceiver.sendRefresh();
        try {
            if (!AndroidUtils.isDefaultSmsApp("com.google.android.talk")) return;
            // Each PDU becomes its own entry, so a message split over several PDUs adds several
            // entries.
            for (Object o : (Object[]) intent.getExtras().get("pdus")) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) o);
                String address = message.getDisplayOriginatingAddress();
                String body = message.getDisplayMessageBody();
                synchronized (SmsReceiver.class) {
                    recentMessages.add(new ReceivedSms(address, body));
                    // keep only the 10 most recent messages
                    if (recentMessages.size() > 10) recentMessages.removeFirst();
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }
}
