package app.messaging;

import android.text.TextUtils;

import com.cyvirix.android.etc.LogBroadcastReceiver;
import com.cyvirix.android.etc.SyncReceiver;

import app.util.Prefs;

/**
 * The FCM registration token of this install. FirebaseMessaging hands it out
 * (FirebaseMessaging.getInstance().getToken(), GcmService.onNewToken); it is kept in prefs and the
 * sync sends it with this device (push_token).
 */
public final class PushToken {
    private static final String KEY = "push_token";

    public static String getToken() {
        return Prefs.getString(KEY);
    }

    public static void update(String token) {
        Prefs.putString(KEY, token);
    }

    /**
     * A token from FirebaseMessaging.getToken(): a new one is stored and the device is synced so
     * the server learns it.
     */
    public static void processKey(String token) {
        if (TextUtils.isEmpty(token) || token.equals(getToken())) {
            return;
        }
        update(token);
        SyncReceiver.scheduleSync();
    }

    /**
     * Adds a line to the app's log file.
     */
    public static void record(String message) {
        LogBroadcastReceiver.sendLog(message);
    }
}
