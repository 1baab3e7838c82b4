package service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import app.util.CrashReporter;

/**
 * Base of the transfer services (UploadFileService), working like an IntentService: intents are
 * handled one at a time on a worker thread, and the service stops once the last one is done.
 * onHandleIntent may throw; what it throws is reported.
 */
public abstract class DownloadTask extends Service {
    private HandlerThread thread;
    private Handler handler;

    protected abstract void onHandleIntent(Intent intent) throws Exception;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleIntent(intent);
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
