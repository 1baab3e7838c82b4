package com.cyvirix.android.auth;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.cyvirix.android.ApiConfig;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.analytics.Analytics;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.etc.ClipboardService;
import com.cyvirix.android.etc.SyncService;
import com.cyvirix.android.sms.SmsObserverService;
import com.cyvirix.android.util.ApiClient;
import com.cyvirix.android.util.ApiResponse;
import com.cyvirix.android.util.EventBus;
import com.cyvirix.android.util.Log2;
import com.cyvirix.android.util.Prefs;
import com.cyvirix.android.util.UserAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades a third-party access token for an API key; on success AccountManager adds the account and
 * AccountCallback finishes setup.
 */
public class AuthenticationService extends BaseIntentService {
    static void notifyAuthFailed() {
        EventBus.postSticky(new AuthErrorEvent());
    }

    /**
     * The API key is stored as the "default" auth token and the user is saved before the event is
     * posted or the sync, clipboard and SMS services start, so they run after the key is in place.
     */
    static void onAccountCreated(Intent intent, JSONObject responseJson) throws JSONException {
        Log2.info("Account created successfully");
        String apiKey = responseJson.getString("api_key");
        AccountManager.get(CyvirixApplication.context).setAuthToken(UserAccount.getAccount(), "default", apiKey);
        UserAccount.saveUser(responseJson);
        Prefs.putBoolean("v17_ready_foreground", true);
        Prefs.putBoolean("v17_ready_background", true);
        Prefs.putBoolean("mirroring_skip_silent", true);
        String accountName = intent.getStringExtra("authAccount");
        // These are AccountManager's result keys (account name, account type, auth token) for the
        // new account.
        Bundle result = new Bundle();
        result.putString("authAccount", accountName);
        result.putString("accountType", "com.cyvirix");
        result.putString("authtoken", apiKey);
        // Sticky, so a screen that subscribes after this point still receives the result.
        EventBus.postSticky(new AccountCreatedEvent(result, (byte) 0));
        SyncService.requestSync();
        ClipboardService.start();
        SmsObserverService.start();
        Analytics.track("authenticated");
        Analytics.identify();
        NotificationManagerCompat.from(CyvirixApplication.context).cancel(9);
    }

    @Override protected final void handleIntent(Intent intent) {
        try {
            String accessToken = intent.getStringExtra("authtoken");
            String tokenType = intent.getStringExtra("token_provider");
            JSONObject params = new JSONObject();
            params.put("access_token", accessToken);
            params.put("type", tokenType);

            Log2.info("Attempting to authenticate...");
            // Anonymous request: no API key exists yet.
            ApiResponse response = ApiClient.anonymous(ApiConfig.authenticateUrl()).post(params);

            if (response.isSuccessful()) {
                JSONObject responseJson = response.getJson();
                Log2.info("Creating account...");
                String accountName = responseJson.getString("email");
                AccountCallback callback = new AccountCallback(intent, responseJson);
                // Checked only after the server accepts the token. The exception falls into the
                // catch below and is reported as an auth failure.
                if (UserAccount.exists()) throw new UnsupportedOperationException("Cannot create an account, one already exists");

                Bundle options = new Bundle();
                options.putString("authAccount", accountName);
                AccountManager.get(CyvirixApplication.context).addAccount("com.cyvirix", "default", null, options, null, callback, null);
            } else {
                // On 401, facebook tokens go straight to reauthentication. Other providers get one
                // retry with the same token; a 401 on the "second_try" asks the user to
                // reauthenticate.
                if (response.getStatusCode() == 401) {
                    if (tokenType.equals("facebook")) {
                        EventBus.post(new ReauthenticateEvent());
                    } else {
                        String accountName = intent.getStringExtra("authAccount");

                        boolean isRetry = intent.getBooleanExtra("second_try", false);
                        if (isRetry) EventBus.post(new ReauthenticateEvent());
                        else EventBus.post(new RetryTokenEvent(accountName, accessToken, (byte) 0));
                    }
                } else {
                    Log2.error("Error authenticating, server returned %d %s", response.getStatusCode(), response.getMessage());
                    notifyAuthFailed();
                }
            }
        } catch (Exception e) {
            // Any failure, JSON errors included, ends as a sticky AuthErrorEvent.
            notifyAuthFailed();
        }
    }
}
