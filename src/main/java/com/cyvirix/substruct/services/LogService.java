/*
 * Keeps a rolling text log named log.txt in the app's external cache directory. sendLog queues
 * each message as an intent, and doWork appends it on the service's worker thread, prefixed with a
 * timestamp. Once more than a day has passed since the recorded creation time, the file is deleted
 * and restarted with a device header. It also removes any log.txt at the root of external storage.
 * getLogUri exposes the file for sharing.
 */
package com.cyvirix.substruct.services;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.AppSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogService extends BaseIntentService {
    /**
     * Pattern gives local 24-hour time to the second.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LogService() {
        super("LogService");
    }

    @Override
    protected final void doWork(Intent intent) throws IOException {
        // Messages that arrive while external storage is not mounted are dropped.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            String message = intent.getStringExtra(Intent.EXTRA_TEXT);
            long now = System.currentTimeMillis();
            String timestamp = dateFormat.format(now);

            // Example: a file created at hour 0 is appended to at hour 23 but replaced at hour 25.
            // A stored time of 0 makes this true.
            boolean newFile = (now - AppSetup.getLong("log_file_created") > AlarmManager.INTERVAL_DAY);
            if (newFile) {
                getLogFile().delete();
                AppSetup.putLong("log_file_created", now);
            }

            // Opened in append mode so earlier lines are kept.
            FileOutputStream fo = new FileOutputStream(getLogFile(), true);
            try {
                PrintWriter writer = new PrintWriter(fo);
                if (newFile) {
                    writer.println("Device: " + Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL);
                    writer.println("Android Version: " + Build.VERSION.SDK_INT);
                    writer.println("App Version: " + AndroidUtils.getPackageInfo2().versionCode);
                    writer.println("Locale: " + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                    writer.println("--------------------------------------------------------------------------------");
                }
                writer.println(timestamp + " - " + message);
                // PrintWriter buffers, so it must be flushed before the underlying stream is
                // closed or the text is lost.
                writer.flush();
            } finally {
                fo.close();
            }

            // Delete old log file if it exists
            File legacyLogFile = new File(Environment.getExternalStorageDirectory(), "log.txt");
            if (legacyLogFile.exists()) {
                legacyLogFile.delete();
            }
        }
    }

    /**
     * Callable from any thread; the write itself happens later, off the caller's thread.
     */
    public static void sendLog(String message) {
        Intent intent = new Intent(BaseApplication.instance, LogService.class);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        BaseApplication.instance.startService(intent);
    }

    private static File getLogFile() {
        File cacheDir = BaseApplication.instance.getExternalCacheDir();
        return new File(cacheDir, "log.txt");
    }

    public static Uri getLogUri() {
        File logFile = getLogFile();
        return (logFile != null) ? Uri.fromFile(logFile) : null;
    }
}
