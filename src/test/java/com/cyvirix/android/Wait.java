package com.cyvirix.android;

import com.cyvirix.android.etc.LogBroadcastReceiver;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test support: waits for the app's background work (real threads), running the main looper meanwhile. */
public final class Wait {
    public static void until(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                File log = LogBroadcastReceiver.getLogFile();
                throw new AssertionError("timed out; app log:\n" + (log.exists() ? new String(Files.readAllBytes(log.toPath())) : ""));
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
