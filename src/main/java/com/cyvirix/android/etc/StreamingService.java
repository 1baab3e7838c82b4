package com.cyvirix.android.etc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.cyvirix.android.CyvirixApplication;

import tasks.ConnectionStatusUpdate;

import util.Event;
import util.User;

import okhttp3.Request;
import okhttp3.WebSocket;

import org.json.JSONObject;

/**
 * Holds one WebSocket. connect, the delayed reconnect and shutdown all run on a dedicated handler
 * thread.
 */
public class StreamingService extends Service {
    private WebSocket webSocket;
    Handler handler;
    /**
     * volatile because it is set on the main thread and read in listener callbacks on other
     * threads. It stops reconnects after destroy.
     */
    volatile boolean stopping;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("StreamingHandlerThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(this::connect);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        (new ConnectionStatusUpdate(false)).apply();
        stopping = true;
        // Posted to the handler thread so it runs after any connect already queued there.
        handler.post(this::shutdown);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return 2;
    }
    private void shutdown() {
        // Cancels the socket, drops pending reconnects and ends the thread. The handler cannot be
        // used after this.
        webSocket.cancel();
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    /**
     * Replaces the webSocket reference. It runs on the handler thread.
     */
    final void connect() {
        webSocket = CyvirixApplication.networkClient.newWebSocket(new Request.Builder().url("wss://stream.example/websocket/" + User.getAccessToken()).build(), new StreamingListener(this));
    }
    public class LocalBinder extends Binder {
    }

    public static class PongEvent extends Event {
        public final String deviceIden;

        PongEvent(String deviceIden) {
            this.deviceIden = deviceIden;
        }
    }

    public static class RemoteDirectoryEvent extends Event {
        public final JSONObject payload;

        RemoteDirectoryEvent(JSONObject payload) {
            this.payload = payload;
        }
    }

    public static class RemoteFileConfirmedEvent extends Event {
        public final JSONObject payload;

        RemoteFileConfirmedEvent(JSONObject payload) {
            this.payload = payload;
        }
    }

    public static class RemoteThumbnailEvent extends Event {
        public final JSONObject payload;

        RemoteThumbnailEvent(JSONObject payload) {
            this.payload = payload;
        }
    }
    private final LocalBinder binder = new LocalBinder();

}
