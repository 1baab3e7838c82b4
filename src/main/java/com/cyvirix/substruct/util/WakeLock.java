/*
 * Gets PowerManager from the application instance and returns new wake locks without acquiring
 * them.
 */
package com.cyvirix.substruct.util;

import android.content.Context;
import android.os.PowerManager;

import com.cyvirix.substruct.app.BaseApplication;

public class WakeLock {
    // Creates a non-reference-counted partial wake lock; the caller acquires it
    public static PowerManager.WakeLock createWakeLock() {
        PowerManager pm = (PowerManager) BaseApplication.instance.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        // With counting off, one release() frees the lock however many times acquire() was called.
        wakeLock.setReferenceCounted(false);
        return wakeLock;
    }
}
