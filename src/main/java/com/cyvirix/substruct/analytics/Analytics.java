/*
 * Builds analytics events and passes them to AnalyticsService as startService intents; no storage
 * or network work happens here. On the first tracked event in a process, a set of device, locale,
 * app, network and campaign properties is computed once and cached in a static field. The same
 * call also asks the service to run its cleanup action. Each event merges those cached properties
 * and a timestamp into the caller's properties, then wraps them as {"event", "properties"} JSON.
 * flush() only asks the service to upload. Any error inside track is reported to ErrorService
 * instead of being thrown.
 */
package com.cyvirix.substruct.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.etc.ErrorService;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.DeviceUtils;

import java.util.Locale;

import org.json.JSONObject;

public class Analytics
{
    /**
     * Filled lazily on the first track call and kept for the life of the process; both track
     * overloads are static synchronized, so this field is only written under the class lock.
     */
    private static EventProperties sSuperProperties;

    public static synchronized void track(String eventName)
    {
        track(eventName, null);
    }

    public static synchronized void track(String eventName, EventProperties properties)
    {
        try
        {
            if (properties == null)
            {
                // A null argument is allowed. When properties are supplied, they are modified in
                // place by the writes below.
                properties = new EventProperties();
            }
            if (sSuperProperties == null)
            {
                // This branch runs once per process, so the cleanup request is sent only alongside
                // the first tracked event.
                sSuperProperties = getSuperProperties();
                Intent cleanup = new Intent(BaseApplication.instance, AnalyticsService.class);
                cleanup.setAction(AnalyticsService.ACTION_CLEANUP);
                BaseApplication.instance.startService(cleanup);
            }
            // Cached values overwrite any caller keys with the same name, because writeTo puts
            // into the caller's map.
            sSuperProperties.writeTo(properties);
            // The time is in whole seconds, stored as a string; for example, 1700000123456 ms
            // becomes "1700000123".
            properties.put("time", Long.toString(System.currentTimeMillis() / 1000));

            properties.put("screen_orientation",
                    DeviceUtils.isLandscape() ? "landscape" : "portrait");

            JSONObject event = new JSONObject();
            event.put("event", eventName);
            event.put("properties", properties.asJSONObject());

            Intent track = new Intent(BaseApplication.instance, AnalyticsService.class);
            track.setAction(AnalyticsService.ACTION_TRACK_EVENT);
            track.putExtra(AnalyticsService.EXTRA_EVENT_NAME, eventName);
            // The whole event travels as a JSON string extra; the service stores only this data
            // extra.
            track.putExtra(AnalyticsService.EXTRA_EVENT_DATA, event.toString());
            BaseApplication.instance.startService(track);
        }
        catch (Exception e)
        {
            // Catching every exception means a tracking failure never reaches the caller.
            ErrorService.reportError(e);
        }
    }

    /**
     * The values are read once and then cached, so later network or locale changes are not
     * reflected in events from the same process.
     */
    private static EventProperties getSuperProperties()
    {
        PackageInfo packageInfo = AndroidUtils.getPackageInfo2();
        Locale locale = Locale.getDefault();
        ConnectivityManager connectivity = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();

        EventProperties superProperties = new EventProperties();
        superProperties.put("language", locale.getLanguage());
        superProperties.put("country", locale.getCountry());
        superProperties.put("app_version", packageInfo.versionCode);
        superProperties.put("android_version", Build.VERSION.RELEASE);
        superProperties.put("sdk_version", Integer.toString(Build.VERSION.SDK_INT));
        superProperties.put("brand", Build.BRAND);
        superProperties.put("manufacturer", Build.MANUFACTURER);
        superProperties.put("model", Build.MODEL);
        superProperties.put("distinct_id", BaseApplication.getInstallId());
        superProperties.put("debuggable", AndroidUtils.isDebuggable());
        superProperties.put("screen_layout", DeviceUtils.getScreenSizeName());

        // When there is no active network, the connection_type key is left out entirely.
        if (networkinfo != null)
        {
            // Any connection type other than mobile is labelled "wifi".
            superProperties.put("connection_type", (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) ? "mobile" : "wifi");
        }

        // Campaign tracking parameters
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
        // Campaign values come from stored preferences and fall back to "undefined" when a key was
        // never saved.
        superProperties.put("utm_source",   sp.getString("utm_source", "undefined"));
        superProperties.put("utm_medium",   sp.getString("utm_medium", "undefined"));
        superProperties.put("utm_term",     sp.getString("utm_term", "undefined"));
        superProperties.put("utm_content",  sp.getString("utm_content", "undefined"));
        superProperties.put("utm_campaign", sp.getString("utm_campaign", "undefined"));

        return superProperties;
    }

    public static void flush()
    {
        Intent intent = new Intent(BaseApplication.instance, AnalyticsService.class);
        intent.setAction(AnalyticsService.ACTION_FLUSH);
        BaseApplication.instance.startService(intent);
    }
}
