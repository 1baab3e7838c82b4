/*
 * Single-instance Executor that runs each command on the Android main thread by posting it to a
 * Handler bound to the main looper.
 */
package app.concurrent;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {
    INSTANCE;
    @SuppressLint("ThreadPoolCreation")
    private final static Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}
