/*
 * Per-package rate limiter. The app's own package, packages that support reply, and the default
 * SMS package are always allowed. Every other package gets a token bucket, created on its first
 * request and kept in a shared map under the class lock.
 */
package com.cyvirix.android.notifications.mirroring;

import com.cyvirix.android.util.ReplyToAllApps;
import com.cyvirix.substruct.app.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class RateLimiting {
    private static final Map<String, TokenBucket> buckets = new HashMap<>();

    // Token bucket holding at most 20 tokens, refilled by one token per minute
    private static class TokenBucket {
        private long lastRefillTime;
        private int tokens;

        public synchronized boolean tryConsume() {
            long now = System.currentTimeMillis();
            // Only whole minutes are added, and lastRefillTime advances by those minutes alone.
            // After 150 s, 2 tokens are added and 30 s carry over. Because lastRefillTime starts
            // at 0, the first call counts every minute since the epoch, so a new bucket starts
            // full at 20.
            int addedTokens = (int) ((now - lastRefillTime) / 60000L);
            lastRefillTime += addedTokens * 60000L;
            tokens = Math.min(20, tokens + addedTokens);
            if (tokens > 0) {
                tokens--;
                return true;
            }
            return false;
        }
    }

    public static synchronized boolean allowNotification(String packageName) {
        if (packageName.equals(BaseApplication.instance.getPackageName())
                || ReplyToAllApps.supportsReply(packageName)
                || Mirroring.isDefaultSmsPackage(packageName)) {
            return true;
        }
        TokenBucket bucket = buckets.get(packageName);
        if (bucket == null) {
            bucket = new TokenBucket();
            buckets.put(packageName, bucket);
        }
        return bucket.tryConsume();
    }
}
