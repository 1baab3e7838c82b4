/*
 * Keeps a per-package list of apps excluded from mirroring in a private SharedPreferences file. In
 * the main process, disableApp and enableApp become Bridge messages carrying the package name in a
 * Bundle. In any other process, the same calls write the file directly. isDisabled reads the file
 * in any process, while getDisabledApps refuses to run in the main process.
 */
package com.cyvirix.android.notifications.mirroring;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.cyvirix.android.util.Bridge;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.AndroidUtils;

import java.util.Map;

public class DisabledApps {
    /**
     * Key under which disableApp and enableApp put the package name in the message Bundle.
     */
    public static final String PACKAGE_NAME_KEY = AndroidConstants.extraKey("package_name");
    public static final String PACKAGE_NAMES_KEY = AndroidConstants.extraKey("package_names");
    /**
     * Opened lazily and cached by getPrefs; every caller of getPrefs is a synchronized static
     * method, so all access locks the class.
     */
    private static SharedPreferences prefs;

    // The main process forwards changes through the Bridge; the other process writes the preferences.
    public static synchronized void disableApp(String packageName) {
        if (AndroidUtils.isMainProcess()) {
            Bundle data = new Bundle();
            data.putString(PACKAGE_NAME_KEY, packageName);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.setData(data);
            Bridge.sendMessage(msg);
        } else {
            // A disabled app is stored as a key set to true, and enableApp removes the key instead
            // of writing false, so getDisabledApps returns only disabled packages.
            getPrefs().edit().putBoolean(packageName, true).apply();
        }
    }

    public static synchronized void enableApp(String packageName) {
        if (AndroidUtils.isMainProcess()) {
            Bundle data = new Bundle();
            data.putString(PACKAGE_NAME_KEY, packageName);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.setData(data);
            Bridge.sendMessage(msg);
        } else {
            getPrefs().edit().remove(packageName).apply();
        }
    }

    /**
     * A package with no entry reads as false, that is, enabled; unlike the writers, this reads the
     * local file even in the main process.
     */
    protected static synchronized boolean isDisabled(String packageName) {
        return getPrefs().getBoolean(packageName, false);
    }

    /**
     * Sent the same way in every process; the Messenger travels in msg.obj rather than in the
     * Bundle.
     */
    public static synchronized void setMessenger(Messenger messenger) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = messenger;
        Bridge.sendMessage(msg);
    }

    public static synchronized Map<String, ?> getDisabledApps() {
        if (AndroidUtils.isMainProcess()) {
            throw new IllegalStateException("This method is unavailable to the main process");
        } else {
            return getPrefs().getAll();
        }
    }

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = BaseApplication.context.getSharedPreferences("mirroring_disabled_apps", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
