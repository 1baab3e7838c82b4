package base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import app.util.CrashReporter;
import app.util.WakeLocks;

/**
 * Service that handles its started intents one at a time on a worker thread, each under a
 * one-minute wake lock, and stops itself when the last one is done. A subclass's onHandleIntent
 * may throw: the error is reported and the next intent runs.
 */
public abstract class BaseIntentService extends Service {
    private Looper looper;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                String wakeLock = WakeLocks.acquireWakeLock(TimeUnit.MINUTES.toMillis(1));
                try {
                    onHandleIntent((Intent) msg.obj);
                } catch (Throwable t) {
                    CrashReporter.reportException(t);
                } finally {
                    WakeLocks.releaseWakeLock(wakeLock);
                }
                stopSelf(msg.arg1);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        looper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent intent) throws Exception;
}
