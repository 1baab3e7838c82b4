/*
 * Fetches a Google OAuth token for the profile and email scopes in a background task and hands the
 * outcome to the owning activity's UI thread. A token starts CreateAccountTask through
 * CreateAccountRunnable; a UserRecoverableAuthException goes through RecoverableErrorRunnable,
 * which starts the recovery intent with request code 15, whose result AuthenticateActivity
 * handles; any other exception dispatches AccountCreationFailedEvent.
 */
package com.cyvirix.android.auth;

import android.accounts.Account;
import android.app.Activity;

import com.google.android.gms.auth.UserRecoverableAuthException;

import app.util.BackgroundTask;
import app.util.Events;

import app.gms.GoogleAuth;

class TokenFetcher extends BackgroundTask {
    final Activity owner;
    final Account account;
    final boolean createNew;

    TokenFetcher(Activity owner, Account account, boolean createNew) {
        this.owner = owner;
        this.account = account;
        this.createNew = createNew;
    }

    public static void createAccount(Account account, String accessToken, boolean createNew) {
        launchCreateTask(account, accessToken, createNew);
    }

    public static void resolveRecoverableError(TokenFetcher tokenFetcher, UserRecoverableAuthException exception) {
        tokenFetcher.startRecoveryIntent(exception);
    }

    private static void launchCreateTask(Account account, String accessToken, boolean createNew) {
        // The token type sent to the server is always "google", and createNew becomes
        // alreadyTriedSignUp.
        new CreateAccountTask(account.name, accessToken, "google", createNew).executeOnThreadPool();
    }

    private void startRecoveryIntent(UserRecoverableAuthException exception) {
        owner.startActivityForResult(exception.getIntent(), 15);
    }

    @Override
    protected void performWork() {
        try {
            String token = GoogleAuth.getAuthToken(owner, account,
                    "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
            owner.runOnUiThread(new CreateAccountRunnable(account, token, createNew));
        } catch (UserRecoverableAuthException e) {
            e.printStackTrace();
            owner.runOnUiThread(new RecoverableErrorRunnable(this, e));
        } catch (Exception e) {
            e.printStackTrace();
            Events.dispatch(new CreateAccountTask.AccountCreationFailedEvent());
        }
    }
}
