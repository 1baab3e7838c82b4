/*
 * Records which apps have mirroring turned off, as boolean entries keyed by package name in the
 * mirroring_disabled_apps preferences. When called in the main process, disable and enable do not
 * write those entries; they send Bridge a message with code 2 or 1 instead. Only other processes
 * write the entries or list them. registerMessenger always sends code 3. Each method that touches
 * the preferences holds the class lock, which also covers the lazy creation in prefs().
 */
package com.cyvirix.android.notifications.mirroring;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import app.util.AndroidUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.Bridge;

import java.util.Map;

public final class MirroringDisabledApps {
    private static SharedPreferences prefs;

    public static void disable(String packageName) {
        synchronized (MirroringDisabledApps.class) {
            if (AndroidUtils.isMainProcess()) {
                Bundle data = new Bundle();
                // The package name travels in the message's data bundle under package_name, not in
                // obj.
                data.putString("package_name", packageName);

                Message msg = Message.obtain();
                msg.what = 2;
                msg.setData(data);

                Bridge.connectAndSend(msg);
            } else {
                // apply writes asynchronously; an entry set to true marks the package as disabled.
                prefs().edit()
                        .putBoolean(packageName, true)
                        .apply();
            }
        }
    }

    protected static boolean isDisabled(String packageName) {
        synchronized (MirroringDisabledApps.class) {
            // Packages with no entry default to false, so removing a key re-enables an app.
            return prefs().getBoolean(packageName, false);
        }
    }

    public static Map<String, ?> getDisabledApps() {
        synchronized (MirroringDisabledApps.class) {
            if (AndroidUtils.isMainProcess()) {
                // Throws in the main process, because there disable and enable never write these
                // preferences.
                throw new IllegalStateException("This method is unavailable to the main process");
            }

            return prefs().getAll();
        }
    }

    private static SharedPreferences prefs() {
        // Not synchronized itself; it relies on every caller holding the class lock. Mode 0 opens
        // the file privately.
        if (prefs == null) {
            prefs = CyvirixApplication.instance.getSharedPreferences("mirroring_disabled_apps", 0);
        }
        return prefs;
    }

    public static void enable(String packageName) {
        synchronized (MirroringDisabledApps.class) {
            if (AndroidUtils.isMainProcess()) {
                Bundle data = new Bundle();
                data.putString("package_name", packageName);

                Message msg = Message.obtain();
                msg.what = 1;
                msg.setData(data);

                Bridge.connectAndSend(msg);
            } else {
                // Removes the key instead of storing false, so getAll only ever lists disabled
                // packages.
                prefs().edit()
                        .remove(packageName)
                        .apply();
            }
        }
    }

    public static void registerMessenger(Messenger messenger) {
        synchronized (MirroringDisabledApps.class) {
            Message msg = Message.obtain();
            msg.what = 3;
            // Unlike the other calls, this always goes through Bridge, in any process, and carries
            // the Messenger in obj.
            msg.obj = messenger;
            Bridge.connectAndSend(msg);
        }
    }
}
