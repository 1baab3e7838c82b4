/*
 * Runs a bound Service whose Messenger takes Messages and dispatches them by code to mirroring
 * settings: enabling or disabling an app by package name, listing disabled apps, and arming or
 * disarming auto-return. The static methods are the client side. connectAndSend binds this service
 * through the shared BridgeConnection and hands the message to a MessageRunnable. forward sends
 * straight through the Messenger that BridgeConnection holds while connected. Exceptions thrown
 * while handling a request go to CrashReporter instead of the Handler's looper.
 */
package com.cyvirix.android.etc;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import push.MessageRunnable;
import app.util.CrashReporter;
import app.util.ServiceConnector;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.notifications.mirroring.MirroringAutoReturn;
import com.cyvirix.android.notifications.mirroring.MirroringDisabledApps;

import java.util.ArrayList;
import java.util.Map;

public class Bridge extends Service {
    /**
     * One connection shared by every static caller, so forward and connectAndSend use the same
     * bound Messenger.
     */
    private static final BridgeConnection connection = new BridgeConnection();

    private static final ComponentName componentName =
            new ComponentName(CyvirixApplication.instance.getPackageName(), Bridge.class.getCanonicalName());

    /**
     * A Handler built without a Looper attaches to the current thread's looper, here the thread
     * that constructs the service.
     */
    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                handleRequest(message);
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }
    });

    public static void forward(final Message message) {
        sendToService(message);
    }

    private static void sendToService(final Message request) {
        try {
            // Uses the Messenger stored by onServiceConnected, which is reset to null on
            // disconnect.
            connection.messenger.send(request);
        } catch (final RemoteException re) {
            CrashReporter.reportException(re);
        }
    }

    // Dispatches an incoming request by its message code.
    private static void handleRequest(final Message request) throws RemoteException {
        // Codes not listed here are ignored, with no reply.
        switch (request.what) {
            case 1: {
                MirroringDisabledApps.enable(request.getData().getString("package_name"));
            } break;
            case 2: {
                MirroringDisabledApps.disable(request.getData().getString("package_name"));
            } break;
            case 3: {
                final Map<String, ?> disabledApps = MirroringDisabledApps.getDisabledApps();
                final Bundle args = new Bundle();
                final ArrayList<String> packageNames = new ArrayList<String>(disabledApps.keySet());
                args.putStringArrayList("package_names", packageNames);
                // The reply goes to the Messenger carried in request.obj, not request.replyTo, so
                // a caller of code 3 must put its reply Messenger in obj.
                final Message reply = Message.obtain();
                reply.setData(args);
                ((Messenger) request.obj).send(reply);
            } break;
            case 11: {
                MirroringAutoReturn.arm();
            } break;
            case 19: {
                MirroringAutoReturn.disarm();
            } break;
        }
    }

    public static void connectAndSend(final Message message) {
        final MessageRunnable messageRunnable = new MessageRunnable(message);
        connection.bindAndRun(componentName, messageRunnable);
    }

    @Override public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private static class BridgeConnection extends ServiceConnector {
        private Messenger messenger;

        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            // The Messenger is swapped under the connection's lock before the superclass callback
            // runs, so ServiceConnector's follow-up already sees the new value.
            synchronized (this) {
                messenger = new Messenger(service);
                super.onServiceConnected(name, service);
            }
        }

        @Override public void onServiceDisconnected(ComponentName name) {
            synchronized (this) {
                messenger = null;
                super.onServiceDisconnected(name);
            }
        }
    }
}
