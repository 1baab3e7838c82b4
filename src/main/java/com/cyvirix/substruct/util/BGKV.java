package com.cyvirix.substruct.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * KV reads and writes off the calling thread; a read's value is handed to its callback on the main
 * thread.
 */
public final class BGKV {
    public interface Callback<T> {
        void onValue(T value);
    }

    public static void getBoolean(final String key, final Callback<Boolean> callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final boolean value = KV.getBoolean(key);
            new Handler(Looper.getMainLooper()).post(() -> callback.onValue(value));
        });
    }

    public static void setBoolean(final String key, final boolean value) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> KV.setBoolean(key, value));
    }
}
