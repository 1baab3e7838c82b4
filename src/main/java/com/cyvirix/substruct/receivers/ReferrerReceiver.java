/*
 * Saves install referrer parameters. The receiver URL-decodes the "referrer" extra as UTF-8,
 * splits it on '&' into key=value pairs, and stores each pair in AppSetup.
 */
package com.cyvirix.substruct.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvirix.substruct.util.AppSetup;

import java.net.URLDecoder;

public final class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            String referrer = URLDecoder.decode(intent.getExtras().getString("referrer"), "UTF-8");
            if (referrer != null) {
                for (String keyValue : referrer.split("&")) {
                    String[] parts = keyValue.split("=");
                    // Pairs without '=' are skipped; for "a=b=c" only "b" is stored under "a",
                    // since parts[1] is taken.
                    if (parts.length < 2) {
                        continue;
                    }
                    AppSetup.putString(parts[0], parts[1]);
                }
            }
        } catch (Exception e) {
            // Any failure, such as intent extras that are absent, is printed instead of crashing
            // the receiver.
            e.printStackTrace();
        }
    }
}
