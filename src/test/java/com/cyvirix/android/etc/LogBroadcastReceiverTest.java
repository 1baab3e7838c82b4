package com.cyvirix.android.etc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogBroadcastReceiverTest {
    @Test
    public void loggedLinesReachTheLogFileAfterItsHeader() throws Exception {
        LogBroadcastReceiver.sendLog("first entry");
        LogBroadcastReceiver.sendLog("second entry");
        File log = LogBroadcastReceiver.getLogFile();
        String text = "";
        for (long end = System.currentTimeMillis() + 10000; !text.contains("second entry") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text.startsWith("Device: "));
        assertTrue(text.indexOf("first entry") > 0);
        assertTrue(text.indexOf("first entry") < text.indexOf("second entry"));
    }
}
