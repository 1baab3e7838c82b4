/*
 * Decides whether an install that arrived through a "pushbulletjs" campaign may still finish its
 * referral. It completes the referral by building an authorize URI from the stored campaign values
 * and starting an activity for it.
 */
package com.cyvirix.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvirix.substruct.util.KV;

import java.util.Locale;

public class PushbulletjsUtils {
    // Only offered within ten minutes of installing and only once
    public static synchronized boolean isEligibleForReferral() {
        // The window is 10 × 60 × 1000 = 600000 ms after the stored install timestamp.
        return "pushbulletjs".equals(KV.getString("utm_medium")) &&
                System.currentTimeMillis() - KV.getLong("installed_timestamp") < 10 * 60 * 1000 &&
                !KV.getBoolean("referral_completed");
    }

    public static synchronized void completeReferral(Context context) {
        // The flag is set before the launch, so isEligibleForReferral returns false afterwards
        // even if the launch fails.
        KV.putBoolean("referral_completed", true);
        String scope = KV.getString("utm_content");
        String token = KV.getString("utm_campaign");
        String clientId = KV.getString("utm_source");
        String referralUri = String.format(Locale.US, "cyvirix://authorize?scope=%s&token=%s&client_id=%s", scope, token, clientId);
        Intent intent = new Intent();
        intent.setData(Uri.parse(referralUri));
        // Starting an activity from a Context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, which this intent does not set.
        context.startActivity(intent);
    }
}
