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
        // Acts only when the broadcast data names exactly this app's package, so updates of other
        // packages are ignored. The verification time is recorded after each update.
        if (intent.getData() != null && context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
            L.info("Cyvirix has been updated");
            NotificationDismisser.refreshAll();
            if (!BuildConfig.DEBUG) {
                GcmUtils.resetRegistration();
            }
            AppSetup.putLong("version_verified_at", System.currentTimeMillis());
        }
    }
}
