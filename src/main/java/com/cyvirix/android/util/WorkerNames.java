package com.cyvirix.android.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names for worker threads: each call gives the next number.
 */
public final class WorkerNames {
    private static final AtomicInteger count = new AtomicInteger();

    public static String next() {
        return "Worker-" + count.incrementAndGet();
    }
}
