/*
 * Marks named web setup steps as complete for the signed-in user on the server. Each shared
 * WebSetupEntry posts a permanent key for its step on a background thread, then records a local
 * flag under getSetupKey so later calls return early. The flag is written only after a successful
 * post, so a failed or thrown attempt is tried again on the next call.
 */
package com.cyvirix.android.util;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.auth.User;
import com.cyvirix.substruct.app.BaseAsyncTask;
import com.cyvirix.substruct.network.Requests;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.track.Errors;

import org.json.JSONObject;

/**
 * Web setup entries.
 * Each entry marks its setup step as done for the signed-in user, once.
 */
public class WebSetup {

    public static final WebSetupEntry mobileEntry = new WebSetupEntry("mobile");
    public static final WebSetupEntry smsEntry = new WebSetupEntry("sms");
    public static final WebSetupEntry notificationsEntry = new WebSetupEntry("notifications");
    public static final WebSetupEntry linksEntry = new WebSetupEntry("links");
    public static final WebSetupEntry filesEntry = new WebSetupEntry("files");
    public static final WebSetupEntry chatEntry = new WebSetupEntry("chat");
    public static final WebSetupEntry channelsEntry = new WebSetupEntry("channels");

    public static class WebSetupEntry {
        final String name;

        public WebSetupEntry(String name) {
            this.name = name;
        }

        public final void runSetupTask() {
            // If there is no account, or the step is already recorded locally, nothing is sent.
            if (!User.hasAccount()) return;
            if (User.Data.getBoolean(getSetupKey())) return;

            new BaseAsyncTask() {
                @Override
                protected void runInBackground() {
                    try {
                        JSONObject data = new JSONObject();
                        // Seconds since the epoch, truncated from milliseconds by integer
                        // division.
                        data.put("done", System.currentTimeMillis() / 1000);

                        JSONObject body = new JSONObject();
                        // The server key uses the prefix setup_ while the local flag uses
                        // web_setup_. For example, the mobile entry sends setup_mobile and stores
                        // web_setup_mobile.
                        body.put("key", "setup_" + name);
                        body.put("data", data);

                        if (Requests.createAuthenticated(ApiEndpoints.getSetPermanentUrl()).post(body).isSuccessful()) {
                            Analytics.newEvent("step_done").putString("type", name).report();
                            User.Data.putBoolean(getSetupKey(), true);
                        }
                    } catch (Exception e) {
                        // Errors from building the body or from the request are reported but not
                        // rethrown, and the background task simply ends.
                        Errors.reportThrowable(e);
                    }
                }
            }.executeOnThreadPool();
        }

        final String getSetupKey() {
            return "web_setup_" + name;
        }
    }
}
