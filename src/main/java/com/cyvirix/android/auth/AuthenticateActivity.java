/*
 * Runs the Google sign-in screen and reports the outcome to an AccountManager caller. Picking an
 * account shows a progress fragment and starts a TokenFetcher; the token fetch and
 * CreateAccountTask report back through event-bus events handled by the onEventMainThread methods,
 * while recoverable Google auth errors come back through onActivityResult. pendingAccount survives
 * recreation so a retry after such an error uses the same account. When the activity finishes, the
 * AccountManager response gets the stored result bundle, or a cancel error if none was set.
 */
package com.cyvirix.android.auth;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.LaunchActivity;

import app.analytics.Analytics;
import app.auth.AuthenticatingFragment;
import app.auth.GoogleSignInFragment;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.Events;
import app.util.NetworkUtils;

import app.gms.GoogleAuth;

import app.activities.BaseActivity;

public class AuthenticateActivity extends BaseActivity {
    /**
     * Account being signed in; saved under "authAccount" in the instance state.
     */
    private Account pendingAccount;
    /**
     * Set only when account creation succeeds; finish uses it to choose between onResult and a
     * cancel error.
     */
    private Bundle resultBundle;
    /**
     * Non-null only when the launching intent carries an AccountManager response; when null,
     * finish reports nothing.
     */
    private AccountAuthenticatorResponse response;

    protected boolean hasAuthenticatingFragment() {
        return currentFragment() instanceof AuthenticatingFragment;
    }

    /**
     * Without a network it only shows a toast; otherwise it shows the progress fragment, remembers
     * the account for a later retry, and fetches a token without treating this as the sign-up
     * attempt.
     */
    protected void selectAccount(Account account) {
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(this, R.string.toast_no_connectivity, Toast.LENGTH_LONG).show();
            return;
        }

        showAuthenticatingFragment();

        pendingAccount = account;
        fetchAuthToken(account, false);
    }

    /**
     * createNew reaches CreateAccountTask as alreadyTriedSignUp, so passing true makes a server
     * 401 a final failure instead of a sign-up request.
     */
    protected void fetchAuthToken(Account account, boolean createNew) {
        new TokenFetcher(this, account, createNew).executeOnThreadPool();
    }

    protected void showAuthenticatingFragment() {
        // 4097 is the fragment "open" transition
        getSupportFragmentManager().beginTransaction().add(R.id.content, new AuthenticatingFragment()).addToBackStack(null).setTransition(4097).commit();
    }

    /**
     * If there is an AccountManager response, sends the success bundle when one was stored,
     * otherwise ERROR_CODE_CANCELED, which covers a back press and the early exit for an existing
     * account.
     */
    @Override
    public void finish() {
        if (response != null) {
            if (resultBundle != null) {
                response.onResult(resultBundle);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 14: account picked, 15: returned from resolving a recoverable auth error
        if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                // The picked name is wrapped as a "com.google" account.
                selectAccount(new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), "com.google"));
            }
        } else if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
                // After the user resolves the error, the token fetch is retried for the same
                // account, still without sign-up; any other result counts as a creation failure.
                fetchAuthToken(pendingAccount, false);
            } else {
                Events.dispatch(new CreateAccountTask.AccountCreationFailedEvent());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AndroidUtils.isSw600dp()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Read before the existing-account check so the early finish can still send a cancel to
        // the caller.
        response = getIntent().getParcelableExtra("accountAuthenticatorResponse");
        if (AccountUtil.hasAccount()) {
            Toast.makeText(this, R.string.toast_only_one_account, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (response != null) {
            // Tells AccountManager the request is still in progress while the user signs in.
            response.onRequestContinued();
        }

        setContentView(R.layout.activity_authenticate);
        toolbar = findViewById(R.id.toolbar);
        toolbarExtended = findViewById(R.id.toolbar_extended);

        // The sign-in fragment is added only on first creation; after recreation the fragment
        // manager restores it, and only the pending account is read back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new GoogleSignInFragment()).commit();
            Analytics.trackScreen("signin");
        } else {
            String accountName = savedInstanceState.getString("authAccount");

            if (accountName != null) {
                pendingAccount = new Account(accountName, "com.google");
            }
        }
    }

    public void onEventMainThread(CreateAccountTask.AccountCreationFailedEvent event) {
        Events.unregisterClass(CreateAccountTask.AccountCreationFailedEvent.class);
        Toast.makeText(this, R.string.toast_error_creating_account, Toast.LENGTH_LONG).show();
        // Popping the back stack removes the progress fragment so the user can pick again.
        getSupportFragmentManager().popBackStack();
        Analytics.newEvent("authenticated_error").addProperty("reason", "error").send();
    }

    /**
     * Stores the bundle before calling finish so the AccountManager caller receives it, then opens
     * the caller's success_intent if it gave one, otherwise LaunchActivity.
     */
    public void onEventMainThread(CreateAccountTask.AccountCreatedEvent event) {
        Events.unregisterClass(CreateAccountTask.AccountCreatedEvent.class);
        resultBundle = event.bundle;
        setResult(RESULT_OK);
        finish();

        Intent intent = getIntent().getParcelableExtra("success_intent");
        if (intent != null) {
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LaunchActivity.class));
        }
    }

    /**
     * The server rejected this Google user: the cached Google token is cleared so a fresh one is
     * fetched, and the fetch repeats with createNew true, so a second 401 ends as
     * AuthenticationFailedEvent.
     */
    public void onEventMainThread(CreateAccountTask.SignUpRequiredEvent event) {
        Events.unregisterClass(CreateAccountTask.SignUpRequiredEvent.class);
        GoogleAuth.clearAuthToken(this, event.accessToken);
        fetchAuthToken(new Account(event.email, "com.google"), true);
    }

    public void onEventMainThread(CreateAccountTask.AuthenticationFailedEvent event) {
        Events.unregisterClass(CreateAccountTask.AuthenticationFailedEvent.class);
        Toast.makeText(this, R.string.toast_error_unable_to_authenticate, Toast.LENGTH_LONG).show();
        getSupportFragmentManager().popBackStack();
        Analytics.newEvent("authenticated_error").addProperty("reason", "unable_to_authenticate").send();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingAccount != null) {
            outState.putString("authAccount", pendingAccount.name);
        }
    }
}
