package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.android.notifications.NotificationDismisser;
import com.cyvirix.android.util.AccountUtil;
import com.cyvirix.substruct.util.AppInfo;
import com.cyvirix.substruct.util.AppSetup;
import com.cyvirix.substruct.util.Logger;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only when the broadcast data contains this app's package name, so updates of other
        // packages are ignored. The verification time is recorded after each update.
        if (intent.getDataString() != null && intent.getDataString().contains(context.getPackageName())) {
            Logger.info("Cyvirix has been updated");
            NotificationDismisser.refreshAll();
            if (!AppInfo.isDebugBuild()) {
                AccountUtil.onAppUpdated();
            }
            AppSetup.put("version_verified_at", System.currentTimeMillis());
        }
    }
}
