/*
 * Binds to a service on first use and queues tasks until the connection is up. The first
 * bindAndRun call starts the bind; tasks given while binding wait in a queue that
 * onServiceConnected drains in order, and tasks given while connected run at once on the calling
 * thread. A disconnect drops queued tasks, and the next bindAndRun call binds again.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvirix.android.CyvirixApplication;

import java.util.LinkedList;
import java.util.Queue;

public abstract class ServiceConnector implements ServiceConnection {
    private final Queue<Runnable> pending = new LinkedList<>();
    private volatile boolean binding;
    private volatile boolean connected;

    public void bindAndRun(ComponentName componentName, Runnable task) {
        synchronized (this) {
            // Checking both flags under the lock keeps concurrent callers from issuing a second
            // bindService while one is pending.
            if (!connected && !binding) {
                binding = true;

                Intent intent = new Intent().setComponent(componentName);
                CyvirixApplication.instance.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }

            if (connected) {
                // Runs while holding the object lock, so other threads calling bindAndRun wait
                // until the task returns.
                task.run();
            } else {
                pending.add(task);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (this) {
            binding = false;
            connected = true;

            // The size is read first so the loop runs only tasks already queued; a task that calls
            // bindAndRun runs directly, since connected is already true.
            int pendingSize = pending.size();
            for (int i = 0; i < pendingSize; i++) {
                pending.remove().run();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (this) {
            binding = false;
            connected = false;

            // Queued tasks are discarded, not kept for a later connection.
            pending.clear();
        }
    }
}
