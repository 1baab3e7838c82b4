/*
 * Appends timestamped lines to log.txt in the app's cache directory, working in an intent service
 * so that writeLog callers only start the service with the text. The file is deleted and begun
 * again once more than a day has passed since the time stored under "log_file_created". Each new
 * file opens with a header giving the device, Android and app versions, locale and GCM
 * registration id.
 */
package com.cyvirix.android.etc;

import android.content.Intent;
import android.os.Build;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.gcm.GcmRegistration;
import com.cyvirix.android.util.KeyValueStore;
import com.cyvirix.android.util.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogService extends BaseIntentService {

    /**
     * A fixed pattern and the US locale keep line prefixes the same whatever the device language.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    protected final void handleIntent(Intent intent) throws IOException {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        long now = System.currentTimeMillis();
        boolean header = false;
        String time = dateFormat.format(now);
        // Start a fresh log file once a day, beginning with a device info header
        if (now - KeyValueStore.getLong("log_file_created") > 24 * 60 * 60 * 1000) {
            // The threshold is 86,400,000 ms: a file stamped 86,400,001 ms ago is deleted here,
            // and one stamped exactly 86,400,000 ms ago is kept. The new stamp is stored before
            // writing, so the header goes into each file once.
            getLogFile().delete();
            KeyValueStore.setLong("log_file_created", now);
            header = true;
        }
        // The file opens in append mode, so each intent adds its line after the existing ones, and
        // the stream is closed in finally even when writing throws.
        FileOutputStream out = new FileOutputStream(getLogFile(), true);
        try {
            PrintWriter writer = new PrintWriter(out);
            if (header) {
                writer.println("Device: " + Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL);
                writer.println("Android Version: " + Build.VERSION.SDK_INT);
                writer.println("App Version: " + Settings.getPackageInfo().versionCode);
                writer.println("Locale: " + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                writer.println("GCM Registration Id: " + GcmRegistration.getRegistrationId());
                writer.println("--------------------------------------------------------------------------------");
            }
            writer.println(time + " - " + text);
            writer.flush();
        } finally {
            out.close();
        }
    }

    public static File getLogFile() {
        return new File(CyvirixApplication.context.getCacheDir(), "log.txt");
    }

    public static void writeLog(String text) {
        Intent intent = new Intent(CyvirixApplication.context, LogService.class);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        CyvirixApplication.context.startService(intent);
    }

}
