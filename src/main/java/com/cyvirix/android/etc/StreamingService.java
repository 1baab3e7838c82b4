/*
 * An Android service that holds one WebSocket to the stream server, handled by StreamingListener,
 * with the auth token in the URL path. Connecting and shutting down run on a private
 * HandlerThread. onCreate starts the thread and posts connect. onDestroy sets stopping and posts
 * shutdown, which cancels the socket, drops queued reconnects and quits the looper.
 */
package com.cyvirix.android.etc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.cyvirix.android.CyvirixApplication;

import app.util.AccountUtil;
import app.util.BaseEvent;

import okhttp3.Request;
import okhttp3.WebSocket;

import org.json.JSONObject;

public class StreamingService extends Service {
    private WebSocket webSocket;
    Handler handler;
    /**
     * Read by StreamingListener callbacks on OkHttp's threads; once true, failures no longer queue
     * reconnects.
     */
    volatile boolean stopping;
    /**
     * True while the stream server answers (its "nop" messages), false once the service stops.
     */
    public static volatile boolean connected;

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
        // Both flags are set before shutdown is queued, so a failure reported after this point
        // does not schedule a reconnect.
        connected = false;
        stopping = true;
        handler.post(this::shutdown);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 2 is START_NOT_STICKY: the system does not recreate the service after killing it unless
        // it is started again.
        return 2;
    }
    public static void connectService(StreamingService service) {
        service.connect();
    }

    public static void shutdownService(StreamingService service) {
        service.shutdown();
    }

    private void shutdown() {
        // The socket exists here because shutdown is queued on the same handler behind the connect
        // posted in onCreate.
        webSocket.cancel();
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    final void connect() {
        // Each call replaces webSocket with a new socket at host + "/websocket/" + auth token.
        webSocket = CyvirixApplication.networkClient.newWebSocket(new Request.Builder().url(getStreamHost() + "/websocket/" + AccountUtil.getAuthToken()).build(), new StreamingListener(this));
    }
    /**
     * The system property cyvirix.stream (e.g. ws://127.0.0.1:8080) overrides the stream host.
     */
    static String getStreamHost() {
        return System.getProperty("cyvirix.stream", "wss://stream.example");
    }

    public class LocalBinder extends Binder {
    }

    public static class PongEvent extends BaseEvent {
        public final String deviceIden;

        PongEvent(String deviceIden) {
            this.deviceIden = deviceIden;
        }
    }

    public static class RemoteDirectoryEvent extends BaseEvent {
        public final JSONObject payload;

        RemoteDirectoryEvent(JSONObject payload) {
            this.payload = payload;
        }
    }

    public static class RemoteFileConfirmedEvent extends BaseEvent {
        public final JSONObject payload;

        RemoteFileConfirmedEvent(JSONObject payload) {
            this.payload = payload;
        }
    }

    public static class RemoteThumbnailEvent extends BaseEvent {
        public final JSONObject payload;

        RemoteThumbnailEvent(JSONObject payload) {
            this.payload = payload;
        }
    }
    private final LocalBinder binder = new LocalBinder();

}
