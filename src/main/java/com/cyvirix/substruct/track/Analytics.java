/*
 * Collects analytics events as key-value properties and posts them as JSON to the tracking
 * endpoint on a background thread. Factory methods create an EventBuilder with a frequency. Its
 * report method sends NORMAL events straight to report, while HOURLY and DAILY events first pass
 * through reportIfDue, which stores the last successful send time in KV per event name. report
 * adds shared device, client and connection fields before posting. The static reporting methods
 * are synchronized on the Analytics class, so the due check, the timestamp write and the property
 * additions for one event do not interleave with another's.
 */
package com.cyvirix.substruct.track;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.auth.User;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.app.BaseAsyncTask;
import com.cyvirix.substruct.network.NetworkUtils;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.network.Requests.RequestWrapper;
import com.cyvirix.substruct.network.Requests.Response;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.DeviceUtils;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.L;

import java.util.Locale;

import app.sync.SyncCache;
import app.util.EndToEndCrypto;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    public static void trackEvent(final String eventName) {
        newEvent(eventName).report();
    }

    public static void trackActive() {
        // The active event is sent only when an account exists, and then only through the hourly
        // gate.
        if (User.hasAccount()) {
            newHourlyEvent("active")
                    .putString("language", Locale.getDefault().getLanguage())
                    .putString("country", Locale.getDefault().getCountry())
                    .putString("device_brand", Build.BRAND)
                    .putString("device_manufacturer", Build.MANUFACTURER)
                    .putString("device_model", Build.MODEL)
                    .putInt("android_version", Build.VERSION.SDK_INT)
                    .putString("utm_source", KV.getString("utm_source"))
                    .putString("utm_medium", KV.getString("utm_medium"))
                    .putString("utm_term", KV.getString("utm_term"))
                    .putString("utm_content", KV.getString("utm_content"))
                    .putString("utm_campaign", KV.getString("utm_campaign"))
                    .report();
        }
    }

    public static void trackAlive(boolean nsDisabled) {
        Analytics.EventBuilder event = newDailyEvent("alive")
                .putBoolean("e2e_enabled", EndToEndCrypto.isEncryptionEnabled())
                .putBoolean("clipboard_sync", KV.clipboardSync.getValue().booleanValue())
                .putBoolean("mirroring_enabled", !nsDisabled)
                .putBoolean("signed_in", User.hasAccount())
                .putBoolean("sms_enabled", !KV.smsDisabled.getValue().booleanValue());
        // device_count is read from SyncCache only when an account exists.
        if (User.hasAccount()) {
            event.putInt("device_count", SyncCache.EntityCache.itemsOf(SyncCache.devices).size());
        }
        event.report();
    }

    public static Analytics.EventBuilder newEvent(String eventName) {
        return new Analytics.EventBuilder(eventName, Analytics.EventBuilder.Frequency.NORMAL);
    }

    public static Analytics.EventBuilder newScreenEvent(String screen) {
        return newEvent("goto").putString("screen", screen);
    }

    public static Analytics.EventBuilder newHourlyEvent(String eventName) {
        return new Analytics.EventBuilder(eventName, Analytics.EventBuilder.Frequency.HOURLY);
    }

    public static Analytics.EventBuilder newDailyEvent(String eventName) {
        return new Analytics.EventBuilder(eventName, Analytics.EventBuilder.Frequency.DAILY);
    }

    /**
     * 3,600,000 ms is one hour.
     */
    static synchronized void reportHourly(Analytics.EventBuilder builder) {
        reportIfDue(builder, 3600000L);
    }

    static synchronized void reportDaily(Analytics.EventBuilder builder) {
        // 43,200,000 ms is 12 hours.
        reportIfDue(builder, 43200000L);
    }

    /**
     * Keys the last send time by event name, e.g. android_active_last_reported. With a last send
     * at 1,000,000 and the hourly 3,600,000 interval, a call at 4,600,000 is skipped because the
     * gap must strictly exceed the interval, and a call at 4,600,001 reports. The timestamp is
     * written only when report returns true, so an offline skip is retried on the next call.
     */
    private static synchronized void reportIfDue(Analytics.EventBuilder builder, long interval) {
        String key = builder.name + "_last_reported";
        long lastReport = KV.getLong(key);
        long now = System.currentTimeMillis();
        if (now - lastReport > interval) {
            boolean success = report(builder);
            if (success) {
                KV.setLong(key, now);
            }
        }
    }

    /**
     * Returns false only when the build is not debuggable and there is no connectivity. In every
     * other case it returns true after starting the background post and before the server answers,
     * and also when an exception during setup is caught and printed.
     */
    static synchronized boolean report(Analytics.EventBuilder builder) {
        try {
            // Debuggable builds are tagged with debug and skip the connectivity check.
            if (AndroidUtils.isDebuggable()) {
                builder.putBoolean("debug", true);
            } else if (!NetworkUtils.isConnected()) {
                L.warn("No connectivity, not reporting " + builder);
                return false;
            }
            if (User.hasAccount()) {
                builder.putString("user_iden", User.getUserIden());
            }
            ConnectivityManager cm = AndroidUtils.getConnectivityManager();
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                builder.putString("connection_type", info.getTypeName());
            }
            // These shared fields overwrite any same-named properties the caller set, e.g.
            // android_version from trackActive.
            builder.putString("name", builder.name);
            builder.putString("client_id", BaseApplication.getInstallId());
            builder.putString("client_type", "android");
            builder.putInt("client_version", AndroidUtils.getPackageInfo2().versionCode);
            builder.putString("screen_orientation", DeviceUtils.isLandscape() ? "landscape" : "portrait");
            builder.putInt("android_version", Build.VERSION.SDK_INT);
            builder.putString("screen_layout", DeviceUtils.getScreenSizeName());
            // The network call runs on the pool so the caller never waits on it; a non-2xx reply
            // or an exception is only logged.
            new BaseAsyncTask() {

                @Override
                protected final void runInBackground() {
                    try {
                        L.debug("Tracking %s", builder.toJson().toString());
                        Requests.RequestWrapper request = Requests.create(ApiEndpoints.getTrackUrl());
                        Requests.Response response = request.post(builder.toJson());
                        if (!response.isSuccessful()) {
                            L.error("An error occurred while reporting " + builder);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }.executeOnThreadPool();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Accumulates properties under a name prefixed with android_, e.g. newEvent("error") gives
     * android_error, and remembers which reporting path report takes.
     */
    public static class EventBuilder {
        private final Map<String, Object> properties;
        public final String name;
        private final Analytics.EventBuilder.Frequency frequency;

        EventBuilder(String eventName, Analytics.EventBuilder.Frequency frequency) {
            this.properties = new HashMap<String, Object>();
            this.name = "android_" + eventName;
            this.frequency = frequency;
        }

        public final EventBuilder putBoolean(String key, boolean value) {
            properties.put(key, value);
            return this;
        }

        public final EventBuilder putInt(String key, int value) {
            properties.put(key, value);
            return this;
        }

        public final EventBuilder putLong(String key, long value) {
            properties.put(key, value);
            return this;
        }


        public final EventBuilder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        /**
         * Chooses the path by frequency; NORMAL events are never rate-limited.
         */
        public final void report() {
            if (frequency == Analytics.EventBuilder.Frequency.HOURLY) {
                Analytics.reportHourly(this);
            } else if (frequency == Analytics.EventBuilder.Frequency.DAILY) {
                Analytics.reportDaily(this);
            } else {
                Analytics.report(this);
            }
        }

        @Override
        public String toString() {
            // The name property is filled in by report, so a call before reporting shows null
            // here.
            return "Event { " + properties.get("name") + " } " + super.toString();
        }

        /**
         * Unboxes booleans and numbers, copies a List element by element into a JSONArray, and
         * puts anything else as is; org.json's put drops a key whose value is null, so a null
         * string property is left out.
         */
        final JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            for (String key : properties.keySet()) {
                Object value = properties.get(key);
                if (value instanceof Boolean) {
                    Boolean valueBoolean = (Boolean) value;
                    object.put(key, valueBoolean.booleanValue());
                } else if (value instanceof Integer) {
                    Integer valueInt = (Integer) value;
                    object.put(key, valueInt.intValue());
                } else if (value instanceof Long) {
                    Long valueLong = (Long) value;
                    object.put(key, valueLong.longValue());
                } else if (value instanceof List) {
                    JSONArray array = new JSONArray();
                    List<String> valueStringList = (List<String>) value;
                    for (String stringValue : valueStringList) {
                        array.put(stringValue);
                    }
                    object.put(key, array);
                } else {
                    object.put(key, value);
                }
            }
            return object;
        }

        /**
         * Selects the gate in report: none, one hour or 12 hours.
         */
        enum Frequency {
            NORMAL,
            HOURLY,
            DAILY
        }
    }
}
