/*
 * Appends log lines to a file in the cache dir through a broadcast. sendLog broadcasts the entry
 * to this receiver, which holds the broadcast open with goAsync and posts a LogRunnable onto one
 * lazily created "LogWriter" HandlerThread. File writes therefore happen off the receiver's
 * thread, in posting order. writeLogEntry timestamps each line, restarts the file with a device
 * header once it is over a day old, and finishes the pending result it was given.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import push.LogRunnable;
import app.util.CrashReporter;
import app.util.Prefs;

import com.cyvirix.android.CyvirixApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogBroadcastReceiver extends BroadcastReceiver {
    private static Handler logHandler;
    /**
     * Shared formatter, used only from writeLogEntry.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static void log(String entry, BroadcastReceiver.PendingResult pendingResult) {
        writeLogEntry(entry, pendingResult);
    }

    public static File getLogFile() {
        return new File(CyvirixApplication.instance.getCacheDir(), "log.txt");
    }

    private static void writeLogEntry(String entry, BroadcastReceiver.PendingResult pendingResult) {
        try {
            long now = System.currentTimeMillis();
            String date = dateFormat.format(now);
            boolean header = false;

            // Start a new log file once a day.
            if (now - Prefs.getLong("log_file_created") > 24 * 60 * 60 * 1000) {
                // For example, with a file created at 08:00, an entry at 08:01 the next day is 24
                // h 1 min later, so the file is deleted and restarted with a header; an entry at
                // 07:59 still appends.
                getLogFile().delete();
                Prefs.putLong("log_file_created", now);
                header = true;
            }

            try (FileOutputStream stream = new FileOutputStream(getLogFile(), true)) {
                PrintWriter writer = new PrintWriter(stream);

                if (header) {
                    writer.println("Device: " + Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL);
                    writer.println("Android Version: " + Build.VERSION.SDK_INT);
                    writer.println("App Version: 406");
                    writer.println("Locale: " + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                    writer.println("--------------------------------------------------------------------------------");
                }
                writer.println(date + " - " + entry);
                writer.flush();
            }
        } catch (Exception e) {
            // Any failure deletes the file and its creation time, so the next entry starts a new
            // file with a header.
            getLogFile().delete();
            Prefs.remove("log_file_created");
            // String.valueOf turns a null message into "null", so the contains checks never see
            // null.
            String message = String.valueOf(e.getMessage());
            // Missing files and the listed storage errors (read-only, permission, no space, close
            // failure) are dropped without a report; other exceptions go to CrashReporter.
            if (!(e instanceof FileNotFoundException)
                    && !message.contains("Read-only file system")
                    && !message.contains("Permission denied")
                    && !message.contains("Operation not permitted")
                    && !message.contains("No space left on device")
                    && !message.contains("close failed:")) {
                CrashReporter.reportException(e);
            }
        } finally {
            // Finished on every path, so each entry completes the one broadcast it came with; the
            // caller must pass a non-null pending result.
            pendingResult.finish();
        }
    }

    public static void sendLog(String entry) {
        Intent intent = new Intent(CyvirixApplication.instance, LogBroadcastReceiver.class);
        intent.putExtra(Intent.EXTRA_TEXT, entry);
        CyvirixApplication.instance.sendBroadcast(intent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Created on the first broadcast and then reused; one thread means entries are written one
        // at a time, in posting order.
        if (logHandler == null) {
            HandlerThread logThread = new HandlerThread("LogWriter");
            logThread.start();
            logHandler = new Handler(logThread.getLooper());
        }

        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        PendingResult result = goAsync();
        logHandler.post(new LogRunnable(text, result));
    }
}
