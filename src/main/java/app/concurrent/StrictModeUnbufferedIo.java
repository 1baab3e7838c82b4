/*
 * Turns on StrictMode unbuffered-I/O detection in a thread-policy builder and returns that same
 * builder so calls can be chained.
 */
package app.concurrent;

import android.os.StrictMode;

public final class StrictModeUnbufferedIo {
    public static StrictMode.ThreadPolicy.Builder applyUnbufferedIoDetection(
            StrictMode.ThreadPolicy.Builder builder) {
        return builder.detectUnbufferedIo();
    }
}
