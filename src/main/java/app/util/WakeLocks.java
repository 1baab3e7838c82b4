/*
 * Hands out timed partial wake locks tracked under random string ids, so callers release by id
 * rather than holding the lock object. acquireWakeLock creates, acquires and stores a lock under a
 * new UUID; releaseWakeLock removes and releases it and ignores unknown or already released ids. A
 * lock ends on its own after its duration, but its map entry stays until released.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class WakeLocks {
    private static final Map<String, PowerManager.WakeLock> wakeLocks = new HashMap<>();

    public static String acquireWakeLock(long durationMillis) {
        // The class lock guards the shared HashMap, which is not thread-safe.
        synchronized (WakeLocks.class) {
            String id = UUID.randomUUID().toString();
            PowerManager.WakeLock wakeLock = createWakeLock();
            wakeLock.acquire(durationMillis);
            wakeLocks.put(id, wakeLock);

            return id;
        }
    }

    public static String acquire(long durationMillis) {
        return acquireWakeLock(durationMillis);
    }

    /**
     * The returned lock is neither acquired nor tracked; the caller owns it entirely.
     */
    public static PowerManager.WakeLock create() {
        return createWakeLock();
    }

    @SuppressLint({"InvalidWakeLockTag"})
    private static PowerManager.WakeLock createWakeLock() {
        PowerManager powerManager = AndroidUtils.getPowerManager();
        int flags = PowerManager.PARTIAL_WAKE_LOCK;
        PowerManager.WakeLock wakeLock;

        // On API 23 devices from that manufacturer the tag is a fixed string instead of the
        // caller's class name.
        if (Build.VERSION.SDK_INT == 23 && Build.MANUFACTURER.equals("Huawei")) {
            wakeLock = powerManager.newWakeLock(flags, "LocationManagerService");
        } else {
            // The tag comes from getCallerClassName, whose fixed stack index depends on the call
            // path into this method.
            wakeLock = powerManager.newWakeLock(flags, Logger.getCallerClassName());
        }

        // Not reference-counted: a single release frees the lock however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);
        return wakeLock;
    }

    public static void releaseWakeLock(String id) {
        synchronized (WakeLocks.class) {
            PowerManager.WakeLock wakeLock = wakeLocks.remove(id);
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }
}
