/*
 * Runs Google sign-in for the account authenticator: with no account name in the intent it shows
 * GoogleSignInFragment, and with one it goes straight to AuthenticatingFragment and starts
 * authenticating. Choosing an account replaces the chooser with AuthenticatingFragment on a
 * back-stack entry named after the chooser and starts a TokenFetcher. Outcomes arrive as sticky
 * EventBus events, each removed by its main-thread handler. The account in progress is kept in a
 * field and saved across recreation so request 15 can restart the task, and finish() reports
 * either the stored result bundle or a cancellation to the AccountAuthenticatorResponse.
 */
package com.cyvirix.android.auth;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.login.widget.LoginButton;
import com.cyvirix.android.R;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.android.ui.CyvirixActivity;
import com.cyvirix.android.auth.CreateAccountTask.AccountCreatedEvent;
import com.cyvirix.android.auth.CreateAccountTask.AccountCreationFailedEvent;
import com.cyvirix.android.auth.CreateAccountTask.AuthenticationFailedEvent;
import com.cyvirix.android.auth.CreateAccountTask.SignUpRequiredEvent;
import com.cyvirix.substruct.network.NetworkUtils;
import com.cyvirix.substruct.track.Analytics;

import app.auth.GoogleSignInFragment;
import app.gms.GoogleAuth;

import de.greenrobot.event.EventBus;

public class AuthenticationActivity extends CyvirixActivity {
    /**
     * The caller waiting on this activity; set to null after finish() answers it, so it is
     * answered at most once.
     */
    private AccountAuthenticatorResponse response;
    /**
     * The Google account being authenticated; read by the request 15 restart and saved by
     * onSaveInstanceState.
     */
    private Account account;
    /**
     * Set only by the account-created handler; while it is null, finish() reports a cancellation.
     */
    private Bundle result;
    private LoginButton facebookLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Notify the account manager that we are currently trying to create an account
        response = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            response.onRequestContinued();
        }

        // Immediately kick off authentication if the account's already been chosen
        // (e.g. when re-authenticating an existing account)
        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

        setContentView(R.layout.activity_basic);

        // Fragments are added only on first creation; after recreation the fragment manager brings
        // back the ones already shown.
        if (savedInstanceState == null) {
            if (accountName != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content, new AuthenticatingFragment(), "AuthenticatingFragment").commit();
                // This path adds AuthenticatingFragment with no back-stack entry, so the failure
                // handlers finish the activity instead of popping back to a chooser.
                authenticate(new Account(accountName, "com.google"), false);
                Analytics.newEvent("android_reauthorize").report();
            } else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content, new GoogleSignInFragment(), "ChooseGoogleAccountFragment")
                        .commit();
            }
        } else {
            // Restore the state of this activity
            accountName = savedInstanceState.getString("authAccount");
            // Only the name is saved, so the account is rebuilt with type com.google; no task is
            // restarted here.
            if (accountName != null) {
                account = new Account(accountName, "com.google");
            }
        }
    }

    /**
     * Called by AuthenticationFragment with its Facebook sign-in button.
     */
    public final void setFacebookLoginButton(LoginButton facebookLoginButton) {
        this.facebookLoginButton = facebookLoginButton;
    }

    @Override
    protected final boolean interceptsNavigation() {
        // Don't allow the user to navigate away if they are in the middle of authenticating
        return getSupportFragmentManager().findFragmentByTag("AuthenticatingFragment") != null;
    }

    /**
     * Callback for when a Google account is chosen
     *
     * @param account The google account
     */
    protected final void chooseAccount(Account account) {
        // Offline, the choice is dropped with a toast and the chooser stays.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(this, R.string.toast_no_connectivity, Toast.LENGTH_LONG).show();
            return;
        }
        // Accounts built by the request 14 case always have type com.google, so that path never
        // reaches the throw.
        if (account.type.equals("com.google")) {
            // The entry is named "ChooseGoogleAccountFragment"; popping it inclusively in the
            // failure handlers undoes this replace and shows the chooser again.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, new AuthenticatingFragment(), "AuthenticatingFragment")
                    .addToBackStack("ChooseGoogleAccountFragment")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
            authenticate(account, false);
        } else {
            throw new IllegalArgumentException("Account must be of type com.google");
        }
    }

    /**
     * Authenticates with the given Google account
     *
     * @param account The Google account
     */
    private void authenticate(Account account, boolean isRetrying) {
        // Kept so onSaveInstanceState and the request 15 retry know which account is in progress.
        this.account = account;
        startAuthTask(account, isRetrying);
    }

    private void startAuthTask(Account account, boolean isRetrying) {
        // Each attempt gets a new TokenFetcher, including the request 15 restart, which passes
        // false for isRetrying.
        new TokenFetcher(this, account, isRetrying).executeOnThreadPool();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before an account has been chosen.
        if (account != null) {
            outState.putString("authAccount", account.name);
        }
    }

    @Override
    public void finish() {
        // A stored result reports success; otherwise the caller gets ERROR_CODE_CANCELED, as when
        // the user leaves the chooser without picking.
        if (response != null) {
            if (result != null) {
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so a second finish() call reports nothing more.
            response = null;
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 14: the account picked in the sign-in fragment's picker.
            case 14: {
                if (resultCode == RESULT_OK) {
                    chooseAccount(new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), "com.google"));
                }
            }
            break;
            // Request 15 (TokenFetcher's recovery): on RESULT_OK the task restarts for the stored
            // account; any other result is reported as an auth error.
            case 15: {
                if (resultCode == RESULT_OK) {
                    // Reads the field rather than a parameter, so the restart still knows the
                    // account after onCreate restored it on recreation.
                    startAuthTask(account, false);
                } else {
                    // Posted sticky to this activity's own handler below, which shows the error
                    // and leaves the authenticating screen.
                    EventBus.getDefault().postSticky(new AccountCreationFailedEvent());
                }
            }
            break;
        }
    }

    public void onEventMainThread(AccountCreationFailedEvent event) {
        // Removing the sticky copy first keeps it from being delivered again on a later sticky
        // registration.
        EventBus.getDefault().removeStickyEvent(AccountCreationFailedEvent.class);
        Toast.makeText(this, R.string.toast_error_creating_account, Toast.LENGTH_LONG).show();
        // Removes the authenticating fragment and its entry, returning to the chooser. On
        // reauthorization there is no chooser, so the activity finishes.
        if (getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack("ChooseGoogleAccountFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The reason value tells this failure apart from the unable_to_authenticate one below.
        Analytics.EventBuilder analyticsEvent = Analytics.newEvent("android_authenticated_error");
        analyticsEvent.putString("reason", "error");
        analyticsEvent.report();
    }

    public void onEventMainThread(SignUpRequiredEvent event) {
        EventBus.getDefault().removeStickyEvent(SignUpRequiredEvent.class);
        // The token carried by the event is cleared before the same email is authenticated again
        // with isRetrying true; AuthenticatingFragment stays shown.
        GoogleAuth.clearAuthToken(this, event.accessToken);
        authenticate(new Account(event.email, "com.google"), true);
    }

    public void onEventMainThread(AuthenticationFailedEvent event) {
        EventBus.getDefault().removeStickyEvent(AuthenticationFailedEvent.class);
        Toast.makeText(this, R.string.toast_error_unable_to_authenticate, Toast.LENGTH_LONG).show();
        // Same exit as the account-creation failure: finish when reauthorizing, otherwise return
        // to the chooser.
        if (getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack("ChooseGoogleAccountFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Analytics.EventBuilder analyticsEvent = Analytics.newEvent("android_authenticated_error");
        analyticsEvent.putString("reason", "unable_to_authenticate");
        analyticsEvent.report();
    }

    public void onEventMainThread(AccountCreatedEvent event) {
        EventBus.getDefault().removeStickyEvent(AccountCreatedEvent.class);
        // Stored before finish() so the authenticator response receives this bundle rather than a
        // cancellation.
        result = event.bundle;
        setResult(RESULT_OK);
        // finish() only marks the activity to close, so the startActivity calls below still run
        // from it.
        finish();
        // A caller may pass success_intent to open after sign-in; it is started only when it
        // resolves to an activity in this package.
        Intent is = getIntent().getParcelableExtra("success_intent");
        ComponentName component = is != null ? is.resolveActivity(getPackageManager()) : null;
        if (component != null && getPackageName().equals(component.getPackageName())) {
            is.setComponent(component);
            // Its read and write URI grant flags are cleared and its component is pinned to the
            // one resolved, so it starts exactly that activity.
            is.setFlags(is.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            startActivity(is);
        } else {
            // Any other case, including no success_intent, opens LaunchActivity.
            startActivity(new Intent(this, LaunchActivity.class));
        }
    }
}
