package com.cyvirix.android.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.substruct.reporting.ErrorLogger;

public class LinkNotificationTappedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Intent destinationIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			context.startActivity(destinationIntent);
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
		// Sent even when starting the activity throws, so a tap also dismisses the notification
		// whose data URI it carries.
		Intent bounce = new Intent(context, NotificationDeletedReceiver.class);
		bounce.setData(intent.getData());
		context.sendBroadcast(bounce);
	}
}
