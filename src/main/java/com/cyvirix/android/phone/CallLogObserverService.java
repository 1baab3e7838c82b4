package com.cyvirix.android.phone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.CallLog;

import com.cyvirix.android.CyvirixApplication;
import app.util.AccountUtil;
import com.cyvirix.android.etc.ProcessGuardService;

/**
 * The user may change their mind, and start/stop mirroring of call logs.
 * This service serves as a sort of broker for the call log ContentObserver.
 */
public class CallLogObserverService extends Service {
    /**
     * Static so a single observer outlives each short-lived service instance and can be
     * unregistered on a later start.
     */
    private static CallLogObserver contentObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        if (contentObserver == null) {
            contentObserver = new CallLogObserver();

            // Runs once, when the observer is first created.
            CallLogSyncService.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unregistering and then registering makes each start match the current sign-in state
        // without registering the observer twice.
        CyvirixApplication.instance.getContentResolver().unregisterContentObserver(contentObserver);
        if (AccountUtil.hasAccount()) {
            CyvirixApplication.instance.getContentResolver().registerContentObserver(
                    CallLog.Calls.CONTENT_URI, true, contentObserver);
        }

        ProcessGuardService.update(this);
        // The service only (re)registers the observer, so it stops at once and asks not to be
        // restarted.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
