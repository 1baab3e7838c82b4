package com.cyvirix.android.notifications;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.etc.MarkDismissedService;

public class NotificationDeletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The last path segment of the data URI is the key of the notification being dismissed.
		NotificationDismisser.dismiss(intent.getData().getLastPathSegment());
		// The same intent, data URI included, is forwarded to MarkDismissedService.
		intent.setComponent(new ComponentName(context.getPackageName(), MarkDismissedService.class.getName()));
		context.startService(intent);
	}
}
