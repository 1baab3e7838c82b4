package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.util.AppState;
import com.cyvirix.android.util.SmsUtils;
import com.cyvirix.android.notifications.mirroring.MirroringState;

import java.util.ArrayList;

/**
 * Any broadcast to this receiver rechecks the current login state and preferences, then starts or
 * stops the guard service to match.
 */
public class ProcessGuardReceiver extends BroadcastReceiver {
    private static void stopGuardService() {
        CyvirixApplication.app.stopService(ProcessGuardService.createIntent());
    }

    /**
     * Explicit intent, so only this receiver gets it; repeated calls just rerun the same check.
     */
    public static void requestCheck() {
        CyvirixApplication.app.sendBroadcast(new Intent(CyvirixApplication.app, ProcessGuardReceiver.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //If logged out, stop the guard service
        if (!AppState.isLoggedIn()) {
            stopGuardService();
            return;
        }

        //Unless a foreground service is forced, stop the guard while mirroring is active
        if (!AppState.prefs.getBoolean("force_foreground_service") && MirroringState.isActive()) {
            stopGuardService();
            return;
        }

        //Add active services to array
        ArrayList<String> services = new ArrayList<>();
        // SMS sync is guarded only while this app is not the default SMS app.
        if (SmsUtils.isAvailable() && !SmsUtils.isDefault() && AppState.prefs.getBoolean("sms_sync_enabled")) {
            services.add(context.getString(R.string.label_sms_sync));
        }
        if (AppState.prefs.getBoolean("mirroring_enabled")) {
            services.add(context.getString(R.string.label_notification_mirroring));
        }
        if (AppState.prefs.getBoolean("clipboard_sync_enabled"))
        {
            //We check if we can read the clipboard
            if (AppState.canSyncClipboard()) {
                services.add(context.getString(R.string.label_clipboard_sync));
            }else{
                //Disable clipboard sync, can't access the clipboard
                AppState.prefs.putBoolean("clipboard_sync_enabled",false);
            }

        }

        //If no services running, remove guard service
        if (services.size() == 0) {
            stopGuardService();
        } else {
            Intent guardService = ProcessGuardService.createIntent();
            guardService.putExtra("guarded", services);
            // From Android O, a background start must use startForegroundService, and the service
            // must then call startForeground quickly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(guardService);
            } else {
                context.startService(guardService);
            }
        }
    }
}
