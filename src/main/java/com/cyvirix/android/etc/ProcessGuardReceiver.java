/*
 * Decides, each time it is triggered, whether the process-guard service should run and which
 * features it lists as guarded. requestCheck sends a broadcast to this receiver, and onReceive
 * reads the account and user settings. It stops the service if there is no account, or if the
 * notification listener is enabled without forced foreground. Otherwise it collects labels for the
 * enabled sync features and starts the service with them, or stops it when none qualify.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;

import app.util.AccountUtil;
import app.util.AccountUtil.UserSettings;
import app.util.AndroidUtils;

import java.util.ArrayList;

public class ProcessGuardReceiver extends BroadcastReceiver {
    private static void stopGuardService() {
        CyvirixApplication.instance.stopService(ProcessGuardService.createIntent());
    }

    public static void requestCheck() {
        // The intent names this class directly, so only this receiver handles it.
        CyvirixApplication.instance.sendBroadcast(new Intent(CyvirixApplication.instance, ProcessGuardReceiver.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //If logged out, stop the guard service
        if (!AccountUtil.hasAccount()) {
            stopGuardService();
            return;
        }

        //Unless a foreground service is forced, stop the guard while mirroring is active
        if (!UserSettings.getBoolean("force_foreground_service") && NotificationMirrorer.isListenerEnabled()) {
            stopGuardService();
            return;
        }

        //Add active services to array
        ArrayList<String> services = new ArrayList<>();
        // SMS sync counts only if all three hold: the device can handle SMS, this app is not the
        // default SMS app, and the setting is on.
        if (AndroidUtils.isSmsCapable() && !AndroidUtils.isDefaultSmsApp(context.getPackageName()) && UserSettings.getBoolean("sms_sync_enabled")) {
            services.add(context.getString(R.string.label_sms_sync));
        }
        if (UserSettings.getBoolean("mirroring_enabled")) {
            services.add(context.getString(R.string.label_notification_mirroring));
        }
        if (UserSettings.getBoolean("clipboard_sync_enabled"))
        {
            //We check if we can read the clipboard
            if (AccountUtil.isPro()) {
                services.add(context.getString(R.string.label_clipboard_sync));
            }else{
                //Disable clipboard sync, can't access the clipboard
                UserSettings.putBoolean("clipboard_sync_enabled",false);
            }

        }

        //If no services running, remove guard service
        if (services.size() == 0) {
            stopGuardService();
        } else {
            Intent guardService = ProcessGuardService.createIntent();
            // The labels are stored in the order SMS, mirroring, clipboard, as an ArrayList extra
            // under "guarded".
            guardService.putExtra("guarded", services);
            // From Android O on, a background app must start the service with
            // startForegroundService, and the service must then call startForeground soon or the
            // system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(guardService);
            } else {
                context.startService(guardService);
            }
        }
    }
}
