package com.cyvirix.android.sms;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.cyvirix.android.CyvirixApplication;
import app.util.AccountUtil;
import com.cyvirix.android.sms.SmsObserverReceiver.SmsObserver;
import com.cyvirix.android.etc.ProcessGuardService;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SmsObserverService extends Service {

	/**
	 * Static so a single observer outlives each service instance; created once in onCreate.
	 */
	static SmsObserver observer;
	static volatile int delayMillis = 500;

	/**
	 * Creates and initializes the shared SMS observer once
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		if (observer == null) {
			observer = new SmsObserver();
			observer.scheduleNotify();
		}
	}

	/**
	 * Re-registers the content observer when SMS sync is enabled, then stops the service
	 *
	 * @param intent  ignored
	 * @param flags   ignored
	 * @param startId ignored
	 * @return {@link #START_NOT_STICKY}
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Unregistering first keeps repeated starts from registering twice; when logged out or
		// sync is off, the observer stays unregistered.
		CyvirixApplication.instance.getContentResolver().unregisterContentObserver(observer);

		if (AccountUtil.isLoggedIn() && AccountUtil.UserSettings.getBoolean("sms_sync_enabled")) {
			CyvirixApplication.instance.getContentResolver().registerContentObserver(Uri.parse("content://mms-sms"), true, observer);
		}

		ProcessGuardService.update(CyvirixApplication.instance);
		stopSelf();

		return START_NOT_STICKY;
	}


	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	/**
	 * Starts the SMS observer service if SDK level is capable
	 */
	public static void start() {
		// Below KitKat nothing is started.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			CyvirixApplication.instance.startService(new Intent(CyvirixApplication.instance, SmsObserverService.class));
		}
	}
}
