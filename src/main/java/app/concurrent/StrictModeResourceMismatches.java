/*
 * Turns on StrictMode resource-mismatch detection in a thread-policy builder and returns that same
 * builder so calls can be chained.
 */
package app.concurrent;

import android.os.StrictMode;

public final class StrictModeResourceMismatches {
    public static StrictMode.ThreadPolicy.Builder applyResourceMismatchDetection(
            StrictMode.ThreadPolicy.Builder builder) {
        return builder.detectResourceMismatches();
    }
}
