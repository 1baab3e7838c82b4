/*
 * Limits mirroring per package with a token bucket that holds at most 20 tokens and gains one per
 * minute. Buckets are created on first use and kept in a map for the life of the process. This
 * app's own package, messaging apps and the default SMS app bypass the limit and spend no tokens.
 * A new bucket starts at time 0, so its first refill fills it to 20 and that first call leaves 19.
 */
package com.cyvirix.android.notifications.mirroring;

import com.cyvirix.android.CyvirixApplication;

import java.util.HashMap;
import java.util.Map;

import app.util.AndroidUtils;

final class RateLimiter {
    private final static class TokenBucket {
        private final static int MAX_TOKENS = 20;
        private final static int FILL_TIMEOUT_MILLIS = 60 * 1000; // one token per minute

        private int tokens;
        private long lastRefillTime;

        private void refill() {
            long now = System.currentTimeMillis();
            // Only whole minutes are added, and lastRefillTime advances by those minutes alone.
            // After 90 seconds, for example, one token is added and the remaining 30 seconds carry
            // into the next refill.
            long numFaucetPeriods = (now - lastRefillTime) / FILL_TIMEOUT_MILLIS;
            lastRefillTime += numFaucetPeriods * FILL_TIMEOUT_MILLIS;
            tokens = (int) Math.min(MAX_TOKENS,  tokens + numFaucetPeriods);
        }

        boolean tryConsume() {
            synchronized(this) {
                refill();

                if (tokens > 0) {
                    tokens--;
                } else {
                    return false;
                }
            }

            return true;
        }
    }

    private final static Map<String, TokenBucket> buckets = new HashMap<String, TokenBucket>();

    static boolean isWithinRateLimit(String packageName) {
        // One class-wide lock guards both the map lookup and bucket creation.
        synchronized (RateLimiter.class) {
            if (packageName.equals(CyvirixApplication.instance.getPackageName())) // Never block Cyvirix notifications
                return true;

            if (MessagingAppRegistry.isMessagingPackage(packageName) || AndroidUtils.isDefaultSmsApp(packageName)) // Never block messages
                return true;

            TokenBucket bucket = buckets.get(packageName);
            if (bucket == null) {
                bucket = new TokenBucket();
                buckets.put(packageName, bucket);
            }

            return bucket.tryConsume();
        }
    }
}
