/*
 * Signs in to the app server with a Google access token and turns a successful reply into a local
 * account. performWork posts the token and type to the auth URL; on success the user JSON goes to
 * AccountUtil.addAccount2 with an AccountLoginCallback, whose result returns through
 * handleAccountResult to onAccountCreated. Outcomes reach AuthenticateActivity as events:
 * AccountCreatedEvent, SignUpRequiredEvent, AuthenticationFailedEvent or
 * AccountCreationFailedEvent. An exception thrown on either path is reported and ends in
 * AccountCreationFailedEvent.
 */
package com.cyvirix.android.auth;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.cyvirix.android.etc.ClipboardSync;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.sms.SmsObserverReceiver;

import app.resources.ApiClient;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.BackgroundTask;
import app.util.BaseEvent;
import app.util.CrashReporter;
import app.util.Events;
import app.util.HttpClient;
import app.util.Logger;
import app.analytics.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

class CreateAccountTask extends BackgroundTask {
    private final String accountName;
    private final String accessToken;
    private final String accountType;
    /**
     * True on the retry that follows a SignUpRequiredEvent; it turns a 401 into a final failure
     * instead of another sign-up request.
     */
    private final boolean alreadyTriedSignUp;

    CreateAccountTask(String accountName, String accessToken, String accountType, boolean alreadyTriedSignUp) {
        this.accountName = accountName;
        this.accessToken = accessToken;
        this.accountType = accountType;
        this.alreadyTriedSignUp = alreadyTriedSignUp;
    }

    public static void onAccountCallback(CreateAccountTask createAccountTask, String str, JSONObject jSONObject, AccountManagerFuture accountManagerFuture) {
        createAccountTask.handleAccountResult(str, jSONObject, accountManagerFuture);
    }

    /**
     * Example: a new user's first try gets 401 and posts SignUpRequiredEvent; the activity fetches
     * a fresh token and runs a new task with alreadyTriedSignUp true, whose 401 posts
     * AuthenticationFailedEvent. Any other unsuccessful code logs the status and body and
     * dispatches a creation failure.
     */
    private void authenticateWithServer() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("access_token", accessToken);
        json.put("type", accountType);

        Logger.logDebug("Attempting to authenticate...");

        HttpClient.HttpResponse response = HttpClient.newRequest(ApiClient.getAuthUrl()).post(json);

        if (response.isSuccessful()) {
            createAccount(response.getJson());
        } else if (response.getStatusCode() == 401) {
            if (!alreadyTriedSignUp) {
                Events.post(new SignUpRequiredEvent(accountName, accessToken));
            } else {
                // This is a real failure
                Events.post(new AuthenticationFailedEvent());
            }
        } else {
            Logger.logError("Error authenticating, server returned %d %s", response.getStatusCode(), response.readBody());
            postError();
        }
    }

    /**
     * getResult throws if adding the account failed or was canceled, which dispatches a creation
     * failure instead of saving the profile.
     */
    private void handleAccountResult(String str, JSONObject jSONObject, AccountManagerFuture accountManagerFuture) {
        try {
            accountManagerFuture.getResult();
            onAccountCreated(str, jSONObject);
        } catch (Exception e) {
            postError();
            CrashReporter.reportException(e);
        }
    }

    /**
     * The server JSON must hold "api_key"; if it is missing, the JSONException is caught in
     * handleAccountResult. The result bundle pairs the account name with the "com.cyvirix" type
     * and the Google access token, and AccountCreatedEvent is dispatched before sync, clipboard
     * and SMS refresh start and notification 9 is cancelled.
     */
    private void onAccountCreated(String str, JSONObject jSONObject) throws JSONException {
        Logger.logDebug("Account created successfully");
        AccountUtil.setAuthToken2(jSONObject.getString("api_key"));
        AccountUtil.saveProfile(jSONObject);

        AccountUtil.UserSettings.putBoolean("v17_ready_foreground", true);
        AccountUtil.UserSettings.putBoolean("v17_ready_background", true);
        AccountUtil.UserSettings.putBoolean("mirroring_skip_silent", true);
        AccountUtil.UserSettings.putBoolean("force_foreground_service", true);

        // Account has been created and logged in, indicate this back to the system
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, str);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.cyvirix");
        bundle.putString(AccountManager.KEY_AUTHTOKEN, accessToken);

        Events.dispatch(new AccountCreatedEvent(bundle));

        SyncReceiver.scheduleSync();
        ClipboardSync.triggerSync();
        SmsObserverReceiver.sendRefresh();

        Analytics.trackEvent("authenticated");
        Analytics.trackActiveHourly();

        AndroidUtils.getNotificationManager().cancel(9);
    }

    private static void postError() {
        Events.dispatch(new AccountCreationFailedEvent());
    }

    private void createAccount(JSONObject json) throws JSONException {
        Logger.logDebug("Creating account...");

        // The local account name comes from the server's "email" field, not from the account
        // picked on the device.
        String accountName = json.getString("email");
        AccountUtil.addAccount2(accountName, new AccountLoginCallback(this, accountName, json));
    }

    @Override
    protected void performWork() {
        try {
            authenticateWithServer();
        } catch (Exception e) {
            CrashReporter.reportException(e);
            postError();
        }
    }

    static class AccountCreatedEvent extends BaseEvent {
        final Bundle bundle;

        private AccountCreatedEvent(Bundle bundle) {
            this.bundle = bundle;
        }
    }

    static class SignUpRequiredEvent extends BaseEvent {
        final String email;
        final String accessToken;

        private SignUpRequiredEvent(String email, String accessToken) {
            this.email = email;
            this.accessToken = accessToken;
        }
    }

    static class AuthenticationFailedEvent extends BaseEvent {}

    static class AccountCreationFailedEvent extends BaseEvent {}
}
