/*
 * Shows a long toast from a short-lived started service. showFormatted formats a string resource
 * on the caller's side and sends the text as EXTRA_TEXT. onStartCommand then displays it and stops
 * the service.
 */
package com.cyvirix.substruct.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.app.BaseApplication;

public class ToastService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(BaseApplication.instance, intent.getStringExtra(Intent.EXTRA_TEXT), Toast.LENGTH_LONG).show();
        stopSelf();
        // Not sticky, so a killed instance is not restarted without a new intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void showFormatted(int resId, Object... args) {
        String message = CyvirixApplication.instance.getString(resId, args);
        Context context = CyvirixApplication.instance;
        Intent intent = new Intent(context, ToastService.class);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        context.startService(intent);
    }
}
