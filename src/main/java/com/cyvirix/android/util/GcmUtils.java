/*
 * Runs as an intent service that obtains a push registration token from Google's InstanceID and
 * caches it in KV.gcmToken. Callers queue work through startVerification, or send registerAction
 * to force a fresh fetch, and both paths end in registerWithGoogle on the service's worker thread.
 * Storing or clearing the token schedules a sync through SyncReceiver. A failed fetch posts a
 * tappable error notification with id 1, which the next successful fetch cancels, and reports an
 * hourly analytics event.
 */
package com.cyvirix.android.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.ui.GcmErrorActivity;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.util.Strings;

import java.io.IOException;

/**
 * Utility class for:
 * - fetching registration token from Google
 * - looking up the cached token
 * - resetting the cached token
 */
public class GcmUtils extends BaseIntentService {

    /**
     * handleIntent compares incoming actions against these two strings; an intent with any other
     * action does nothing.
     */
    public static final String registerAction = AndroidConstants.actionKey("register");
    public static final String verifyAction = AndroidConstants.actionKey("verify");

    public GcmUtils() {
        super("GcmUtils");
    }

    @Override
    protected final void handleIntent(Intent intent) {
        // Cases:
        // 1) register: always fetch a new token
        // 2) verify: fetch a token only when none is cached
        if (intent.getAction().equals(registerAction)) {
            registerWithGoogle();
        } else if (intent.getAction().equals(verifyAction)) {
            if (Strings.isEmpty(getToken())) {
                registerWithGoogle();
            }
        }
    }

    /**
     * Uses the application instance as context, so it can be called without an Activity. Like
     * getToken and resetRegistration, it is synchronized on the GcmUtils class.
     */
    public static synchronized void startVerification() {
        Intent intent = new Intent(CyvirixApplication.instance, GcmUtils.class);
        intent.setAction(verifyAction);
        CyvirixApplication.instance.startService(intent);
    }

    public static synchronized String getToken() {
        return KV.gcmToken.get();
    }

    /**
     * Clearing the token makes the next verify intent see an empty value and fetch a new one. A
     * sync is scheduled here, just as it is after a new token is stored.
     */
    public static synchronized void resetRegistration() {
        KV.gcmToken.set(null);
        SyncReceiver.scheduleSync();
    }

    private void registerWithGoogle() {
        try {
            String token = InstanceID.getInstance(this).getToken("YOUR_GCM_SENDER_ID", "GCM");

            // An empty token is turned into an exception so it takes the same failure path as a
            // network error: the notification and analytics run, and nothing is cached.
            if (Strings.isEmpty(token)) {
                throw new IOException("Empty registration from Google");
            }

            L.info("Device registered with Google successfully");

            // The token is cached before the sync is scheduled. Id 1 matches the error
            // notification posted below, so a success removes any earlier failure notice.
            KV.gcmToken.set(token);
            SyncReceiver.scheduleSync();

            AndroidUtils.getNotificationManager().cancel(1);
        } catch (Exception e) {
            L.error(Log.getStackTraceString(e));

            Intent intent = new Intent(BaseApplication.instance, GcmErrorActivity.class);
            // With request code 0 and FLAG_UPDATE_CURRENT, repeated failures reuse one pending
            // intent instead of creating more. FLAG_IMMUTABLE keeps the wrapped intent fixed.
            PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(BaseApplication.instance, "important")
                    .setSmallIcon(R.drawable.ic_cyvirix_white)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle((CharSequence) BaseApplication.instance.getString(R.string.push_notification_title))
                    .setContentText(BaseApplication.instance.getString(R.string.err_gcm_message))
                    .setCategory("err")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(BaseApplication.instance.getString(R.string.err_gcm_message)))
                    .build();

            // Every failure uses id 1, so each new notice replaces the previous one, and
            // setOnlyAlertOnce stops the replacement from alerting again.
            AndroidUtils.getNotificationManager().notify(1, notification);

            Analytics.EventBuilder eventBuilder = Analytics.newHourlyEvent("gcm_registration_failed");

            // isActiveNetworkMetered is only available from API 16, so on older devices the event
            // is reported without the metered flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                eventBuilder.putBoolean("metered_network", AndroidUtils.getConnectivityManager().isActiveNetworkMetered());
            }

            eventBuilder.report();
        }
    }
}
