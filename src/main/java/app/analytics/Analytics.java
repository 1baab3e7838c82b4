/*
 * Builds analytics events and reports them over HTTP on a background handler thread. enqueue drops
 * an event when offline or throttled, adds the default account and device properties, and posts a
 * ReportTask to a handler thread created on first use. That task calls send, which posts the event
 * JSON while holding a one-minute wake lock. Throttle timestamps are kept in Prefs under a key per
 * event name.
 */
package app.analytics;

import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.cyvirix.android.CyvirixApplication;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.util.AndroidUtils;
import app.util.AccountUtil;
import app.util.HttpClient;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.Prefs;
import app.util.WakeLocks;

public final class Analytics {
    private static Handler handler;

    public static void send(Event event) {
        sendNow(event);
    }

    /**
     * Account fields are added only when an account exists, and connection_type only when there is
     * an active network; locale and device details are added only for the active and mms_status
     * events.
     */
    private static void addDefaultProperties(Event event) {
        if (AccountUtil.hasAccount()) {
            event.putString("user_iden", AccountUtil.getUserIden());
            event.putBoolean("pro", AccountUtil.isPro());
        }
        NetworkInfo networkInfo = AndroidUtils.getConnectivityManager()
                .getActiveNetworkInfo();
        if (networkInfo != null)
            event.putString("connection_type", networkInfo.getTypeName());
        event.putString("client_id", CyvirixApplication.getInstallId())
                .putString("client_type", "android")
                .putInt("client_version", 406)
                .putString("screen_orientation",
                        AndroidUtils.isLandscape() ? "landscape" : "portrait")
                .putInt("android_version", Build.VERSION.SDK_INT)
                .putString("screen_layout", AndroidUtils.getScreenSizeName());
        if ((event.eventName.equals("active")) || (event.eventName.equals("mms_status")))
            event.putString("language", Locale.getDefault().getLanguage())
                    .putString("country", Locale.getDefault().getCountry())
                    .putString("device_brand", Build.BRAND)
                    .putString("device_manufacturer", Build.MANUFACTURER)
                    .putString("device_model", Build.MODEL)
                    .putInt("android_version", Build.VERSION.SDK_INT);
    }

    public static Event newEvent(String name) {
        return newThrottledEvent(name, 0);
    }

    /**
     * An options value above zero is the throttle interval in milliseconds; zero or less means the
     * event is never throttled.
     */
    public static Event newThrottledEvent(String name, long options) {
        return new Event(name, options);
    }

    /**
     * Failures, including a non-success response, are logged and swallowed, so a lost event is not
     * retried.
     */
    private static void sendNow(Event event) {
        String networkWakelock = WakeLocks.acquireWakeLock(TimeUnit.MINUTES
                .toMillis(1));

        try {
            // The system property cyvirix.events (e.g. http://127.0.0.1:8080/events) overrides the
            // events host.
            // A non-success response becomes an IOException so it is logged through the same path
            // as network errors.
            if (!(HttpClient
                    .newRequest(System.getProperty("cyvirix.events", "https://events.example/")).post(event.toJson())
                    .isSuccessful())) {
                throw new IOException("Failed to report event " + event.eventName);
            }
        } catch (Throwable e) {
            Logger.logInfo(Log.getStackTraceString(e));
        } finally {
            // Released in finally so the wake lock is not left held until its one-minute timeout
            // when the request throws.
            WakeLocks.releaseWakeLock(networkWakelock);
        }
    }

    public static Event newScreenEvent(String screenName) {
        return newEvent("goto").putString("screen", screenName);
    }

    public static void trackEvent(String name) {
        trackEventThrottled(name, 0);
    }

    public static void trackEventThrottled(String name, long options) {
        Event event = new Event(name, options);
        enqueue(event);
    }

    public static void enqueue(Event event) {
        if (!NetworkUtils.isNetworkConnected()) {
            Logger.logDebug("No connectivity, not reporting " + event);
            return;
        }

        if (handler == null) {
            HandlerThread thread = new HandlerThread("AnalyticsHandler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        // Throttled events are reported at most once per throttle interval
        if (event.throttleMillis > 0) {
            String throttleKey = event.eventName + "_last_reported";
            long now = Prefs.getLong(throttleKey);
            long throttleLast = System.currentTimeMillis();
            // Despite the names, now holds the stored last report time and throttleLast holds the
            // current time. With an hourly throttle of 3600000 ms, a last report at 1000000 and a
            // current time of 4000000 give a gap of 3000000, so the event is dropped.
            if ((long) (throttleLast - now) >= event.throttleMillis) {
                // The timestamp is saved before the send, so a request that later fails still
                // counts against the interval.
                Prefs.putLong(throttleKey, throttleLast);
            } else {
                return;
            }
        }

        // Default properties are added at enqueue time, so orientation and connection type reflect
        // the moment of queuing, not of sending.
        addDefaultProperties(event);
        handler.post(new ReportTask(event));
    }

    public static void trackActiveHourly() {
        trackEventThrottled("active", TimeUnit.HOURS.toMillis(1));
    }

    public static void trackScreen(String screenName) {
        newScreenEvent(screenName).send();
    }
}
