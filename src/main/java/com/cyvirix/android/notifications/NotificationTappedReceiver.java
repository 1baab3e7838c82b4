/*
 * Sends a notification tap through a broadcast, so one tap both opens the target and dismisses the
 * notification. createPendingIntent stores the real intent and the notification identifier as
 * extras, and onReceive starts that activity, then sends a dismiss broadcast for the identifier.
 */
package com.cyvirix.android.notifications;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.CyvirixApplication;
import app.util.CrashReporter;

import java.util.Objects;

public class NotificationTappedReceiver extends BroadcastReceiver {
    public static PendingIntent createPendingIntent(String notificationIdentifier, Intent intent) {
        Intent sendIntent = new Intent(CyvirixApplication.instance, NotificationTappedReceiver.class);
        sendIntent.putExtra(Intent.EXTRA_INTENT, intent);
        sendIntent.putExtra(Intent.EXTRA_TEXT, notificationIdentifier);
        // The request code is the identifier's hash, so identifiers with different hashes get
        // separate PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an existing one with
        // the same code.
        return PendingIntent.getBroadcast(CyvirixApplication.instance, Objects.hash(notificationIdentifier), sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startActivity(intent.getParcelableExtra(Intent.EXTRA_INTENT));
        } catch (Exception e) {
            // A failed launch is only reported, so the dismiss broadcast below still goes out.
            CrashReporter.reportException(e);
        }

        context.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(intent.getStringExtra(Intent.EXTRA_TEXT)));
    }
}
