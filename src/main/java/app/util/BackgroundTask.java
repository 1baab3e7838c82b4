/*
 * Base for one-off background jobs on AsyncTask: a subclass puts its work in performWork, and
 * doInBackground wraps that work in a wake lock of one minute and sends any exception to
 * CrashReporter instead of letting it escape. The two execute methods choose between the shared
 * thread pool, where tasks may run in parallel, and the serial executor, where tasks run one after
 * another in the order they were submitted.
 */
package app.util;

import android.app.PendingIntent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.RemoteException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public abstract class BackgroundTask extends AsyncTask<Void, Void, Void> {
    protected abstract void performWork() throws PendingIntent.CanceledException, OperationApplicationException, PackageManager.NameNotFoundException, RemoteException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException;

    @Override
    protected final Void doInBackground(Void... voids) {
        String lockTag = WakeLocks.acquireWakeLock(TimeUnit.MINUTES.toMillis(1));

        try {
            performWork();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        } finally {
            // Releasing in finally means the lock is let go even when performWork throws; the tag
            // returned by the acquire call names the lock to release.
            WakeLocks.releaseWakeLock(lockTag);
        }

        return null;
    }

    public void executeOnThreadPool() {
        executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[]{null});
    }

    public void executeSerially() {
        executeOnExecutor(SERIAL_EXECUTOR, new Void[]{null});
    }
}
