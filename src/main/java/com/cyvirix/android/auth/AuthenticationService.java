/*
 * Exchanges a sign-in token for an API key and sets up the local account. processIntent posts the
 * token and its provider type to the authenticate endpoint; on success it asks AccountManager to
 * add an account and gives the server JSON to AccountCallback, whose run calls onAccountCreated
 * once the add has finished. Results reach the rest of the app only as events: AccountCreatedEvent
 * or AuthErrorEvent through postSticky, and ReauthenticateEvent or RetryTokenEvent through plain
 * post after a 401.
 */
package com.cyvirix.android.auth;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationManagerCompat;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.android.etc.ClipboardService;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.sms.SmsObserverService;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.Event;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.L;

import app.util.AccountUtil;
import app.util.HttpClient;
import app.util.HttpClient.ApiResponse;
import app.util.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationService extends BaseIntentService {
    static void notifyAuthFailed() {
        EventBus.postSticky(new AuthErrorEvent());
    }

    /**
     * Runs only after AccountManager has added the account, because setAuthToken targets the
     * account that AccountUtil returns. It stores the API key as the "default" token, saves the
     * profile from the same JSON and sets three Prefs flags, then posts the result and starts
     * sync, clipboard and SMS observation.
     */
    static void onAccountCreated(Intent intent, JSONObject responseJson) throws JSONException {
        L.info("Account created successfully");
        String apiKey = responseJson.getString("api_key");
        AccountManager.get(CyvirixApplication.instance).setAuthToken(AccountUtil.getAccount(), "default", apiKey);
        AccountUtil.saveProfile(responseJson);
        Prefs.putBoolean("v17_ready_foreground", true);
        Prefs.putBoolean("v17_ready_background", true);
        Prefs.putBoolean("mirroring_skip_silent", true);
        // The name comes from the incoming intent's authAccount extra, not from the email in the
        // response; the bundle keys match AccountManager's standard result keys.
        String accountName = intent.getStringExtra("authAccount");
        Bundle result = new Bundle();
        result.putString("authAccount", accountName);
        result.putString("accountType", "com.cyvirix");
        result.putString("authtoken", apiKey);
        EventBus.postSticky(new AccountCreatedEvent(result));
        SyncReceiver.scheduleSync();
        ClipboardService.start();
        SmsObserverService.start();
        // Once the account exists every event carries its user_iden, which identifies the user.
        Analytics.trackEvent("authenticated");
        NotificationManagerCompat.from(CyvirixApplication.instance).cancel(9);
    }

    @Override protected final void processIntent(Intent intent) {
        try {
            String accessToken = intent.getStringExtra("authtoken");
            String tokenType = intent.getStringExtra("token_provider");
            JSONObject params = new JSONObject();
            params.put("access_token", accessToken);
            params.put("type", tokenType);

            L.info("Attempting to authenticate...");
            ApiResponse response = HttpClient.newRequest(ApiEndpoints.getAuthenticateUrl()).post(params);

            if (response.isSuccessful()) {
                JSONObject responseJson = response.getJson();
                L.info("Creating account...");
                String accountName = responseJson.getString("email");
                AccountCallback callback = new AccountCallback(intent, responseJson);
                // The check runs only after a successful server reply; the exception is caught
                // below and ends in notifyAuthFailed, so a second account is not added.
                if (AccountUtil.hasAccount()) throw new UnsupportedOperationException("Cannot create an account, one already exists");

                Bundle options = new Bundle();
                options.putString("authAccount", accountName);
                AccountManager.get(CyvirixApplication.instance).addAccount("com.cyvirix", "default", null, options, null, callback, null);
            } else {
                // Only a 401 leads to re-authentication; every other non-success status is logged
                // and reported as an auth error.
                if (response.getStatusCode() == 401) {
                    // A null token_provider extra makes this throw, and the catch below turns that
                    // into notifyAuthFailed.
                    if (tokenType.equals("facebook")) {
                        EventBus.post(new ReauthenticateEvent());
                    } else {
                        String accountName = intent.getStringExtra("authAccount");

                        // second_try limits the chain to one retry: the first 401 posts
                        // RetryTokenEvent with the rejected token, and a 401 on the retried intent
                        // posts ReauthenticateEvent instead.
                        boolean isRetry = intent.getBooleanExtra("second_try", false);
                        if (isRetry) EventBus.post(new ReauthenticateEvent());
                        else EventBus.post(new RetryTokenEvent(accountName, accessToken));
                    }
                } else {
                    L.error("Error authenticating, server returned %d %s", response.getStatusCode(), response.getMessage());
                    notifyAuthFailed();
                }
            }
        } catch (Exception e) {
            notifyAuthFailed();
        }
    }

    static class AuthErrorEvent extends Event {
    }

    static class ReauthenticateEvent extends Event {
    }

    /**
     * The server refused the token once: the sign-in screen fetches a fresh one for the account
     * and authenticates again with "second_try" set.
     */
    static class RetryTokenEvent extends Event {
        final String accountName;
        final String accessToken;

        RetryTokenEvent(String accountName, String accessToken) {
            this.accountName = accountName;
            this.accessToken = accessToken;
        }
    }

    /**
     * AccountManager's result for the new account (name, type and the API key as its token).
     */
    static class AccountCreatedEvent extends Event {
        final Bundle result;

        AccountCreatedEvent(Bundle result) {
            this.result = result;
        }
    }

    /**
     * Finishes the setup once AccountManager has added the account.
     */
    static class AccountCallback implements AccountManagerCallback<Bundle> {
        private final Intent intent;
        private final JSONObject responseJson;

        AccountCallback(Intent intent, JSONObject responseJson) {
            this.intent = intent;
            this.responseJson = responseJson;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                // getResult throws if the add failed or was canceled, which skips onAccountCreated
                // and reports an auth error instead.
                future.getResult();
                onAccountCreated(intent, responseJson);
            } catch (Exception e) {
                notifyAuthFailed();
            }
        }
    }
}
