/*
 * Runs as a background service about once a day: it prompts for sign-in when no account exists,
 * checks a remote version manifest in release builds, sends an "alive" analytics event describing
 * which features are on, and then re-arms its own alarm. scheduleDaily avoids stacking alarms by
 * registering one only when no matching PendingIntent exists yet. A JSONException thrown during
 * the version check is caught in onHandleIntent, so the analytics event and rescheduling are
 * skipped for that run.
 */
package com.cyvirix.android.etc;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cyvirix.android.BuildConfig;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.NotificationPoster;
import com.cyvirix.android.notifications.mirroring.NotificationMirrorer;
import com.cyvirix.android.ui.LaunchActivity;

import app.analytics.Analytics;
import app.analytics.Event;
import app.resources.Features;
import app.util.AccountUtil;
import app.util.EndToEndCrypto;
import app.util.HttpClient;
import app.util.Logger;
import app.util.PendingIntents;
import app.util.Permissions;
import app.util.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyService extends IntentService {
    public DailyService() {
        super("DailyService");
    }

    /**
     * Registers the daily alarm unless a PendingIntent for this service with request code 0
     * already exists.
     */
    public static void scheduleDaily() {
        Intent intent = new Intent(CyvirixApplication.instance, DailyService.class);
        // FLAG_NO_CREATE acts as an existence probe: it returns null instead of creating anything,
        // so a non-null result means an alarm is already set.
        PendingIntent pi = PendingIntents.createService(CyvirixApplication.instance, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pi == null) {
            // The first trigger and the interval are both 86400000 ms (24 hours) on the
            // elapsed-realtime clock, which wakes the device; inexact repeating lets the system
            // batch the alarm.
            pi = PendingIntents.createService(CyvirixApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) CyvirixApplication.instance.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 86400000L, 86400000L, pi);
        }
    }

    /**
     * Posts under notification id 9, so a repeat run replaces the earlier nag instead of adding a
     * second one.
     */
    private static void showSignInNotification() {
        // Sign in notification
        String title = CyvirixApplication.instance.getString(R.string.label_sign_in_required);
        String text = CyvirixApplication.instance.getString(R.string.desc_sign_in_nag);
        Intent intent = new Intent(CyvirixApplication.instance, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntents.createActivity(CyvirixApplication.instance, 0, intent, 0);

        NotificationCompat.BigTextStyle mBigStyle = new NotificationCompat.BigTextStyle().bigText(text);
        NotificationCompat.Builder mBuilder = NotificationPoster.createBuilder()
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pIntent)
                .setStyle(mBigStyle)
                .setCategory("err")
                .setChannelId("default");
        NotificationManagerCompat.from(CyvirixApplication.instance).notify(9, mBuilder.build());
    }

    /**
     * Returns silently on a failed request or a missing "android" object, but getJSONObject and
     * getInt throw JSONException when "annoy", "kill" or their "version" is absent.
     */
    private void checkAppVersion() throws JSONException {
        Logger.logDebug("Verifying app version...");
        HttpClient.HttpResponse r = HttpClient.newRequest("https://update.cyvirix.com/clients.json").get();
        if (!r.isSuccessful()) {
            return;
        }

        JSONObject j = r.getJson();
        JSONObject android = j.optJSONObject("android");
        if (android == null) {
            return;
        }

        JSONObject annoy = android.getJSONObject("annoy");
        JSONObject kill = android.getJSONObject("kill");

        // Compares this build's number 396 against the manifest, e.g. an annoy version of 400
        // gives 396 <= 400 and posts the update notice, while 390 posts nothing.
        if (396 <= annoy.getInt("version")) {
            Logger.logInfo("Out of date version detected, requesting update");
            Context context = CyvirixApplication.instance;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyvirix.android"));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pIntent = PendingIntents.createActivity(context, 2, i, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = NotificationPoster.createBuilder()
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pIntent)
                    .setContentTitle(context.getString(R.string.label_update_required))
                    .setContentText(context.getString(R.string.desc_update_required))
                    .setCategory("err")
                    .setChannelId("default");
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.desc_update_required));
            builder.setStyle(style);
            NotificationManagerCompat.from(CyvirixApplication.instance).notify(2, builder.build());

            Analytics.trackEvent("annoyed_about_update");
        }

        if (396 <= kill.getInt("version")) {
            Logger.logInfo("Unsupported version, killing");
            // Stores the manifest's kill version, not 396, under "required_version".
            Prefs.putInt("required_version", kill.getInt("version"));
            Analytics.trackEvent("killing_installation");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
        if (!AccountUtil.hasAccount()) {
            showSignInNotification();
        }

        // The version check is skipped entirely in debug builds.
        if (!BuildConfig.DEBUG) {
            checkAppVersion();
        }

        // Throttle window is 3600000 ms (one hour).
        Event ev = Analytics.newThrottledEvent("alive", 3600000L)
            .put("signed_in", AccountUtil.hasAccount());
        if (AccountUtil.hasAccount()) {
            // Mirroring counts as on only if the user setting is on and the notification listener
            // is enabled; SMS likewise needs both the setting and every SMS permission.
            ev.put("mirroring_enabled", AccountUtil.UserSettings.getBoolean("mirroring_enabled") && NotificationMirrorer.isListenerEnabled())
                .put("sms_enabled", Permissions.areAllGranted(Features.SMS_PERMISSIONS) && AccountUtil.UserSettings.getBoolean("sms_sync_enabled"))
                .put("clipboard_sync", AccountUtil.UserSettings.getBoolean("clipboard_sync_enabled"))
                .put("e2e_enabled", EndToEndCrypto.isEncryptionEnabled())
                .put("pro", AccountUtil.isPro());
        }
        Analytics.send(ev);

        // Normally a no-op because the repeating alarm still exists, but it restores the alarm if
        // it was cleared.
        scheduleDaily();
        } catch (JSONException e) {
            // Only logs the error; there is no retry before the next alarm.
            Logger.logError(e.toString());
        }
    }
}
