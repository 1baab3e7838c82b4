package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.BuildConfig;
import com.cyvirix.android.notifications.NotificationDismisser;
import com.cyvirix.android.util.GcmUtils;
import com.cyvirix.substruct.util.AppSetup;
import com.cyvirix.substruct.util.L;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only when the broadcast data contains this app's package name, so updates of other
        // packages are ignored. The verification time is recorded after each update.
        if (intent.getDataString() != null && intent.getDataString().contains(context.getPackageName())) {
            L.info("Cyvirix has been updated");
            NotificationDismisser.refreshAll();
            if (!BuildConfig.DEBUG) {
                GcmUtils.resetRegistration();
            }
            AppSetup.putLong("version_verified_at", System.currentTimeMillis());
        }
    }
}
