/*
 * Runs as a background intent service that reads a Google account name, a Google token, a retry
 * flag and a ResultReceiver from the intent. It posts the token to the authenticate endpoint and
 * answers the caller through that receiver. A 200 reply yields an API key, which is saved as the
 * "default" token: directly on an existing account, or inside the AccountManager callback once a
 * new account has been added. A 401 asks the caller to retry once with a fresh token, and other
 * failures go through onException. The result bundle always carries the account name and type, so
 * the caller can rebuild the Google account for a retry.
 */
package com.cyvirix.android.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.cyvirix.android.ApiEndpoints;
import com.cyvirix.android.accounts.AccountsUtils;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.etc.ErrorService;
import com.cyvirix.substruct.network.Request;
import com.cyvirix.substruct.network.Response;
import com.cyvirix.substruct.util.L;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Exchanges a Google OAuth token for a Cyvirix API key and stores it on the com.cyvirix
 * account, creating that account if needed. It reports one of the STATUS_ codes to the caller's
 * ResultReceiver.
 */
public class GoogleAuthService extends BaseIntentService {
    /**
     * Sent when an exception is thrown, when the server returns a status other than 200 or 401, or
     * when a 401 arrives on the second try.
     */
    public static final int STATUS_ERROR = -1;
    /**
     * Sent only for a first-try 401; it tells the caller to invalidate the Google token and call
     * again with EXTRA_SECOND_TRY set to true.
     */
    public static final int STATUS_INVALID_AUTHTOKEN = -2;
    public static final int STATUS_SUCCESS = 8;
    public static final String EXTRA_SECOND_TRY = "secondTry";

    private static final String TAG = "GoogleAuthService";

    public GoogleAuthService() {
        super(TAG);
    }

    @Override
    protected void handleIntent(Intent intent) throws Exception {
        // The receiver is used on every exit path with no null check, so callers must always
        // supply one.
        final ResultReceiver receiver = intent.getParcelableExtra("result_receiver");
        final String googleAccount = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        final String googleAuthToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        // Defaults to false, so a caller that omits the flag gets one retry signal on a 401.
        final boolean secondTry = intent.getBooleanExtra(EXTRA_SECOND_TRY, false);
        final Bundle resultBundle = new Bundle();

        resultBundle.putString(AccountManager.KEY_ACCOUNT_NAME, googleAccount);
        resultBundle.putString(AccountManager.KEY_AUTHTOKEN, googleAuthToken);
        resultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.cyvirix");

        // Decides below whether the key is stored on an existing account or whether a new account
        // is added first.
        final boolean existingAccount = isExistingAccount(googleAccount);

        try {
            if (TextUtils.isEmpty(googleAccount)) {
                throw new IllegalArgumentException("An account is required");
            }
            if (TextUtils.isEmpty(googleAuthToken)) {
                throw new IllegalArgumentException("An auth token is required");
            }

            L.e("Attempting to authenticate...");
            //Exchange the Google auth token for a Cyvirix api key
            JSONObject body = new JSONObject();
            body.put("access_token", googleAuthToken);
            Request request = new Request.Builder(Request.Method.POST)
                    .url(ApiEndpoints.getAuthenticateUrl())
                    .body(body.toString())
                    .contentType(Request.ContentType.JSON)
                    .build();
            Response response = request.execute();
            if (response.statusCode == 200) {
                JSONObject json = new JSONObject(response.body);
                final String apiKey = json.getString("api_key");

                final AccountManager accountManager = AccountManager.get(this);
                if (existingAccount) {
                    L.e("Existing account authenticated successfully");
                    // The API key replaces the Google token in the result, so the authenticator
                    // response carries the Cyvirix token.
                    resultBundle.putString(AccountManager.KEY_AUTHTOKEN, apiKey);

                    Account account = new Account(googleAccount, "com.cyvirix");
                    accountManager.setAuthToken(account, "default", apiKey);
                    accountManager.setUserData(account, "v2_auth", "1");

                    receiver.send(STATUS_SUCCESS, resultBundle);
                } else {
                    L.e("Creating account...");
                    Bundle userdata = new Bundle();
                    userdata.putString(AccountManager.KEY_ACCOUNT_NAME, googleAccount);
                    // addAccount is asynchronous, so handleIntent returns at once and the receiver
                    // is answered later from this callback; because no Handler is given, the
                    // callback runs on the main thread.
                    accountManager.addAccount("com.cyvirix", "default", null, userdata, null, new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            try {
                                future.getResult(); //throws if the account could not be created
                                L.e("Account created successfully");
                                resultBundle.putString(AccountManager.KEY_AUTHTOKEN, apiKey);

                                Account account = new Account(googleAccount, "com.cyvirix");
                                accountManager.setAuthToken(account, "default", apiKey);
                                accountManager.setUserData(account, "v2_auth", "1");

                                //Reset registration ID
                                KV.setString("registration_id", null);

                                //Make the account syncable for pushes
                                ContentResolver.setIsSyncable(account, "com.cyvirix.android.provider.Pushes", 1);

                                // Making the new account active means
                                // AccountsUtils.getActiveAccount returns it even when other
                                // com.cyvirix accounts exist.
                                AccountsUtils.setActiveAccount(account.name);

                                receiver.send(STATUS_SUCCESS, resultBundle);
                            } catch (Exception e) {
                                onException(e, receiver, resultBundle);
                            }
                        }
                    }, null);
                }
            } else if (response.statusCode == 401) {
                // The first 401 is treated as a possibly expired Google token. The caller retries
                // with secondTry true, and a second 401 ends in STATUS_ERROR, so there is at most
                // one retry.
                if (!secondTry) {
                    L.e("Authentication failed potentially due to expired auth token, retrying");
                    receiver.send(STATUS_INVALID_AUTHTOKEN, resultBundle);
                } else {
                    L.e("Authentication failed due to invalid auth token");
                    receiver.send(STATUS_ERROR, resultBundle);
                }
            } else {
                // Any other status becomes an IOException so that the same catch reports it and
                // answers STATUS_ERROR.
                throw new IOException("Authentication failed, server returned " + response.statusCode);
            }
        } catch (Exception e) {
            onException(e, receiver, resultBundle);
        }
    }

    /**
     * Returns true when any com.cyvirix account has exactly this name; account must be non-null
     * because equals is called on it.
     */
    private boolean isExistingAccount(String account) {
        for (android.accounts.Account existingAccount : AccountManager.get(this).getAccountsByType("com.cyvirix")) {
            // Matches by name only; the list is already filtered to com.cyvirix accounts.
            if (account.equals(existingAccount.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every failure path ends here: the exception is reported, then the caller gets STATUS_ERROR
     * together with the name, token and type already in the bundle.
     */
    private static void onException(Exception e, ResultReceiver receiver, Bundle resultBundle) {
        ErrorService.reportError(e);
        receiver.send(STATUS_ERROR, resultBundle);
    }
}
