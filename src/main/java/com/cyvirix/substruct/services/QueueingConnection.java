/*
 * Binds a service on first use and defers work until the binding is live. runWhenConnected starts
 * a bind if the connection is neither connected nor connecting, runs the task at once if
 * connected, and queues it otherwise. onServiceConnected drains the queue and
 * onServiceDisconnected discards it. All three methods synchronize on the connection, so the flags
 * and the queue change together.
 */
package com.cyvirix.substruct.services;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvirix.substruct.app.BaseApplication;

import java.util.LinkedList;
import java.util.Queue;

public class QueueingConnection implements ServiceConnection {
    public volatile boolean connected;
    public volatile boolean connecting;
    public final Queue<Runnable> pending;

    public QueueingConnection() {
        pending = new LinkedList<>();
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        connecting = false;
        connected = true;
        int size = pending.size();
        // Only the tasks queued at entry are run, because the count is fixed before the loop
        // starts.
        for (int i = 0; i < size; i += 1) {
            pending.remove().run();
        }
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        connecting = false;
        connected = false;
        pending.clear();
    }

    public final synchronized void runWhenConnected(ComponentName name, Runnable runnable) {
        if (!(connected || connecting)) {
            connecting = true;
            Intent intent = new Intent().setComponent(name);
            BaseApplication.instance.bindService(intent, this, 1);
        }
        if (connected) {
            runnable.run();
        } else {
            pending.add(runnable);
        }
    }
}
