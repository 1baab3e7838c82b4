/*
 * Routes outgoing texts through a broadcast to this receiver. sendSms checks the addresses and
 * broadcasts them with the body and guid. onReceive calls goAsync and, on a thread-pool
 * BackgroundTask, sends the text through SmsSender. It finishes the PendingResult in a finally
 * block.
 */
package com.cyvirix.android.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;

import app.util.BackgroundTask;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class SendSmsReceiver extends BroadcastReceiver {
    public static void sendSms(ArrayList<String> addresses, String message, String guid) {
        // Rejecting null or empty lists here matters because onReceive calls addresses.get(0) for
        // the single-recipient case.
        if (addresses == null || addresses.size() == 0)
            throw new IllegalArgumentException("Invalid addresses: " + addresses);
        Context context = CyvirixApplication.instance;
        Intent intent = new Intent(context, SendSmsReceiver.class);
        intent.putExtra("addresses", addresses);
        intent.putExtra("message", message);
        intent.putExtra("guid", guid);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final PendingResult pendingResult = goAsync();
        new BackgroundTask() {
            @Override protected void performWork() throws PendingIntent.CanceledException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
                ArrayList<String> addresses = intent.getStringArrayListExtra("addresses");
                String message = intent.getStringExtra("message");
                String guid = intent.getStringExtra("guid");
                try {
                    // More than one address becomes a group MMS with no attachment (null part);
                    // exactly one address is a plain SMS.
                    if (addresses.size() > 1) {
                        SmsSender.sendMms(addresses, message, null, guid);
                    } else {
                        SmsSender.sendSms(addresses.get(0), message, guid);
                    }
                } finally {
                    // finish runs even when SmsSender throws; the exception itself propagates to
                    // BackgroundTask.
                    pendingResult.finish();
                }
            }
        }.executeOnThreadPool();
    }
}
