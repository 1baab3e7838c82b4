package com.cyvirix.android.notifications.mirroring;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.os.Build;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.cyvirix.substruct.reporting.ErrorLogger;
import app.util.Logger;

import java.util.concurrent.RejectedExecutionException;

public class CompatNotificationMirroringService extends AccessibilityService {
	/**
	 * Volatile so other threads see the flag set in onCreate and cleared in onDestroy.
	 */
	public static volatile boolean running = false;

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
	}

	@Override public void onInterrupt() {}

	@Override
	public void onTrimMemory(int level) {
		// On JELLY_BEAN_MR2 and later, trimming is left to NotificationMirroringService while it
		// runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && NotificationMirrorer.isListenerEnabled()) return;

		NotificationRelay.trimMemory(level);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		Parcelable parcelable = event.getParcelableData();
		if (parcelable instanceof Notification) {
			try {
				String packageName = event.getPackageName().toString();
				Notification notification = (Notification) parcelable;
				// On JELLY_BEAN_MR2 and later this service mirrors only when
				// NotificationMirroringService is not running, so one notification is not mirrored
				// twice.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && NotificationMirrorer.isListenerEnabled()) {
					Logger.logVerbose("Compat service not mirroring since modern service is running");
				} else {
					NotificationRelay.mirror(packageName, -387475950, null, notification);
				}
			} catch (Throwable t) {
				// RejectedExecutionException drops the event without a report; any other failure
				// is reported.
				if (!(t instanceof RejectedExecutionException)) ErrorLogger.logException(t);
			}
		}
	}
}
