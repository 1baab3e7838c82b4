/*
 * Trampoline for notification taps. createTapPendingIntent wraps the real intent in EXTRA_INTENT
 * and the iden in EXTRA_TEXT. onCreate finishes at once, starts the wrapped intent, then
 * broadcasts the dismiss intent for the iden, so a tap both opens the target and dismisses the
 * notification.
 */
package com.cyvirix.android.notifications;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import app.util.CrashReporter;
import app.util.PendingIntents;

import com.cyvirix.android.CyvirixApplication;

import java.util.Objects;

public class NotificationTappedActivity extends Activity {
	public static PendingIntent createTapPendingIntent(String iden, Intent intent) {
		Intent notificationTappedIntent = new Intent(CyvirixApplication.instance, NotificationTappedActivity.class);
		notificationTappedIntent.putExtra(Intent.EXTRA_INTENT, intent);
		notificationTappedIntent.putExtra(Intent.EXTRA_TEXT, iden);

		int requestCode = Objects.hash(iden);
		return PendingIntents.createActivity(CyvirixApplication.instance, requestCode, notificationTappedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Finishing first keeps this activity from showing UI or staying in the back stack. A
		// failed launch is reported, and the dismiss broadcast is still sent.
		finish();

		try {
			startActivity((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
		} catch (Exception e) {
			CrashReporter.reportException(e);
		}

		this.sendBroadcast(NotificationDismissedReceiver.createDismissIntent(intent.getStringExtra(Intent.EXTRA_TEXT)));
	}
}
