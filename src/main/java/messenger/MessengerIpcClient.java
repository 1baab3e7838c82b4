/*
 * Process-wide client that queues outgoing messenger requests. Each send builds a request with a
 * fresh id, enqueue puts it on the current RequestQueue, and the caller gets back the task from
 * that request's completion source. The queue and id counter share the instance lock. The
 * application context and a single-threaded scheduled executor are exposed to package code through
 * static accessors.
 */
package messenger;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.concurrent.GuardedBy;

public final class MessengerIpcClient {
    @GuardedBy("this")
    private RequestQueue queue = new RequestQueue(this, null);
    @GuardedBy("this")
    private int nextId = 1;
    private final Context applicationContext;
    @GuardedBy("MessengerIpcClient.class")
    private static MessengerIpcClient instance;
    private final ScheduledExecutorService executor;

    MessengerIpcClient(Context context, ScheduledExecutorService scheduledExecutorService) {
        this.executor = scheduledExecutorService;
        // Keeps the application context rather than the caller's context, so a short-lived context
        // passed in is not held by the long-lived singleton.
        this.applicationContext = context.getApplicationContext();
    }

    static Context getContext(MessengerIpcClient client) {
        return client.applicationContext;
    }

    public static MessengerIpcClient getInstance(Context context) {
        synchronized (MessengerIpcClient.class) {
            if (MessengerIpcClient.instance == null) {
                common.ExecutorSupport.init();
                // Created once under the class lock, so later callers get this instance and their
                // context is ignored. The pool has one thread, and the unconfigurable wrapper
                // stops holders from casting it back to reconfigure the pool.
                MessengerIpcClient.instance = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new threads.NamedThreadFactory("MessengerIpcClient"))));
            }
            MessengerIpcClient result = MessengerIpcClient.instance;
            return result;
        }
    }

    static ScheduledExecutorService getExecutor(MessengerIpcClient client) {
        return client.executor;
    }


    private final int newRequestId() {
        synchronized (this) {
            // Post-increment hands out 1, 2, 3 and so on, and the int wraps to negative after
            // Integer.MAX_VALUE.
            return this.nextId++;
        }

    }

    private final <T> tasks.Task<T> enqueue(Request<T> request) {
        synchronized (this) {

            if (Log.isLoggable("MessengerIpcClient", 3)) {
                String valueOf = String.valueOf(request);
                // Level 3 is Log.DEBUG, and the builder is sized for the value plus the 9
                // characters of "Queueing ".
                Log.d("MessengerIpcClient", new StringBuilder(valueOf.length() + 9).append("Queueing ").append(valueOf).toString());
            }
            // A queue that no longer accepts requests is replaced by a fresh one.
            if (!this.queue.add(request)) {
                this.queue = new RequestQueue(this, null);
                this.queue.add(request);
            }

            return request.completionSource.getTask();
        }
    }

    public final tasks.Task<Void> sendVoid(int i, Bundle obj) {
        return enqueue(new SendRequest(newRequestId(), 2, obj));
    }


    public final tasks.Task<Bundle> sendBundle(int i, Bundle obj) {
        return enqueue(new BundleRequest(newRequestId(), 1, obj));
    }

}
