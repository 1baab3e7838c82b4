package com.cyvirix.android.etc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.NotificationHelper;
import com.cyvirix.android.notifications.mirroring.MirroringState;
import com.cyvirix.android.ui.LaunchActivity;

import g4.AppLog;
import g4.EncryptionState;
import g4.HttpClient;
import g4.PendingIntents;
import g4.PermissionChecks;
import g4.Preferences;
import g4.Session;
import g4.SystemServices;
import g4.UpdateCheckPolicy;

import org.json.JSONException;
import org.json.JSONObject;

import r3.Permissions;

import s3.Analytics;
import s3.AnalyticsEvent;

import u3.IntentJobService;

public class DailyService extends IntentJobService {
    public static void scheduleDaily() {
        Intent intent = new Intent(CyvirixApplication.context, DailyService.class);
        // FLAG_NO_CREATE returns null only when no matching PendingIntent exists, so the repeating
        // alarm is created once and never reset by later calls.
        PendingIntent pi = g4.PendingIntents.getService(CyvirixApplication.context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pi == null) {
            pi = g4.PendingIntents.getService(CyvirixApplication.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 86400000 ms is one day. ELAPSED_REALTIME_WAKEUP treats the first trigger as time
            // since boot, so a device up longer than a day fires right away.
            SystemServices.alarmManager().setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 86400000L, 86400000L, pi);
        }
    }

    private static void showSignInNotification() {
        // Sign in notification
        String title = CyvirixApplication.context.getString(R.string.label_sign_in_required);
        String text = CyvirixApplication.context.getString(R.string.desc_sign_in_nag);
        Intent intent = new Intent(CyvirixApplication.context, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = g4.PendingIntents.getActivity(CyvirixApplication.context, 0, intent, 0);

        NotificationCompat.BigTextStyle mBigStyle = new NotificationCompat.BigTextStyle().h(text);
        NotificationCompat.Builder mBuilder = NotificationHelper.createBuilder()
                .n(title)
                .m(text)
                .l(pIntent)
                .setStyle(mBigStyle)
                .h("err")
                .i("default");
        SystemServices.notificationManager().f(9, mBuilder.build());
    }

    private void checkAppVersion() throws JSONException {
        AppLog.debug("Verifying app version...");
        HttpClient.HttpResponse r = HttpClient.request("https://update.cyvirix.com/clients.json").execute();
        if (!r.isSuccessful()) {
            return;
        }

        JSONObject j = r.json();
        JSONObject android = j.optJSONObject("android");
        if (android == null) {
            return;
        }

        // Both objects are read with getJSONObject before either check. A missing "kill" throws
        // out of onHandleIntent before any update notification is posted.
        JSONObject annoy = android.getJSONObject("annoy");
        JSONObject kill = android.getJSONObject("kill");

        // The check uses <=, so a published version equal to 396 also triggers the notification.
        if (396 <= annoy.getInt("version")) {
            AppLog.info("Out of date version detected, requesting update");
            Context context = CyvirixApplication.context;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyvirix.android"));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 2 and notification id 2 keep this apart from the sign-in notification,
            // which uses 0 and 9.
            PendingIntent pIntent = g4.PendingIntents.getActivity(context, 2, i, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = NotificationHelper.createBuilder()
                    .y(true)
                    .l(pIntent)
                    .n(context.getString(R.string.label_update_required))
                    .m(context.getString(R.string.desc_update_required))
                    .h("err")
                    .i("default");
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().h(context.getString(R.string.desc_update_required));
            builder.setStyle(style);
            SystemServices.notificationManager().f(2, builder.build());

            Analytics.sendEvent("annoyed_about_update");
        }

        if (396 <= kill.getInt("version")) {
            AppLog.info("Unsupported version, killing");
            // The published kill version is stored rather than 396.
            Preferences.putInt("required_version", kill.getInt("version"));
            Analytics.sendEvent("killing_installation");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) throws JSONException {
        // This runs on every pass while signed out. It reuses id 9, so it replaces the earlier
        // notification instead of stacking.
        if (!Session.isSignedIn()) {
            showSignInNotification();
        }

        if (g4.UpdateCheckPolicy.shouldCheck()) {
            checkAppVersion();
        }

        AnalyticsEvent ev = Analytics.newEvent("alive", 3600000L)
            .put("signed_in", Session.isSignedIn());
        if (Session.isSignedIn()) {
            ev.put("mirroring_enabled", Session.SessionPreferences.getBoolean("mirroring_enabled") && MirroringState.isAvailable())
                .put("sms_enabled", PermissionChecks.hasPermissions(Permissions.SMS) && Session.SessionPreferences.getBoolean("sms_sync_enabled"))
                .put("clipboard_sync", Session.SessionPreferences.getBoolean("clipboard_sync_enabled"))
                .put("e2e_enabled", EncryptionState.isEnabled())
                .put("pro", Session.isPro());
        }
        ev.send();

        // This is skipped when checkAppVersion throws.
        scheduleDaily();
    }
}
