/*
 * Drives sign-in for the account authenticator. When the intent carries an account name, it
 * re-authorizes that Google account at once; otherwise it shows ChooseAccountFragment so the user
 * can pick one. authorize fetches a Google token for the userinfo scopes and starts
 * GoogleAuthService, passing the resultReceiver, and the service's status codes are handled in
 * onResult. On success the result bundle is kept and handed to the AccountAuthenticatorResponse in
 * finish, and any other exit reports cancellation to it.
 */
package com.cyvirix.android.auth.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import androidx.fragment.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.android.auth.GoogleAuthService;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.app.BaseActivity;

import app.auth.AuthenticatingFragment;

public class AuthenticatorActivity extends BaseActivity {
    private static final String GOOGLE_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";

    /**
     * Null when the activity was not started through AccountManager; it is cleared in finish so
     * the response is answered only once.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse;
    /**
     * Non-null means an existing account is being re-authorized; onResult also uses it to decide
     * how an error is handled.
     */
    private String mLoginName;
    /**
     * Stays null unless STATUS_SUCCESS arrives, in which case finish reports cancellation instead
     * of a result.
     */
    private Bundle mResultBundle;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate);

        final Intent intent = getIntent();
        mAccountAuthenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            // Tells AccountManager the request is still in progress while the user works in this
            // activity.
            mAccountAuthenticatorResponse.onRequestContinued();
        }
        mLoginName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

        // Fragments are added and authorize is called only on first creation; after a recreate the
        // fragment manager restores the fragments and no new token request starts.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            if (mLoginName != null) {
                fragmentManager.beginTransaction()
                        .add(R.id.content, new AuthenticatingFragment(), "authenticating")
                        .commit();

                // The stored login name is treated as a Google account name, which matches
                // GoogleAuthService naming each com.cyvirix account after its Google account.
                Account account = new Account(mLoginName, "com.google");
                authorize(account, false);

                Analytics.track("reauthorize", null);
            } else {
                fragmentManager.beginTransaction()
                        .add(R.id.content, new ChooseAccountFragment(), "choose_account")
                        .commit();

                Analytics.track("view_create_account", null);
            }
        }
    }

    @Override
    public void onResult(int statusCode, Bundle result) {
        switch (statusCode) {
            case GoogleAuthService.STATUS_SUCCESS: {
                // The result must be stored before finish, because finish is what delivers it to
                // the authenticator response.
                setAccountAuthenticatorResult(result);
                setResult(RESULT_OK);
                finish();
                // finish only marks the activity as finishing, so the next activity can still be
                // started after it.
                Intent successIntent = getIntent().getParcelableExtra("success_intent");
                if (successIntent != null) {
                    startActivity(successIntent);
                } else {
                    Intent intent = new Intent(this, LaunchActivity.class);
                    startActivity(intent);
                }
            } break;
            case GoogleAuthService.STATUS_ERROR: {
                Toast.makeText(this, R.string.toast_error_creating_account, Toast.LENGTH_LONG).show();
                // Returns to the account picker by popping the back stack entry that was added
                // when an account was chosen. On reauthorization there is no picker, so the
                // activity finishes.
                if (mLoginName != null) {
                    finish();
                } else {
                    getSupportFragmentManager().popBackStack("choose_account", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } break;
            // Drops the rejected Google token from AccountManager's cache so the next getAuthToken
            // fetches a fresh one, then retries with secondTry true. The keys read here are the
            // literal values of KEY_AUTHTOKEN and KEY_ACCOUNT_NAME.
            case GoogleAuthService.STATUS_INVALID_AUTHTOKEN: {
                AccountManager am = AccountManager.get(this);
                am.invalidateAuthToken("com.google", result.getString("authtoken"));

                Account account = new Account(result.getString("authAccount"), "com.google");
                authorize(account, true);
            } break;
        }
    }

    @Override
    protected boolean interceptsNavigation() {
        return getSupportFragmentManager().findFragmentByTag("authenticating") != null;
    }

    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                // Any finish without a stored success result reports cancellation to the waiting
                // AccountManager caller.
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }

            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }

    protected void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    protected void authorize(Account account, final boolean secondTry) {
        getAuthToken(account, GOOGLE_SCOPE, new BaseActivity.AuthTokenCallbacks() {
            public void onAuthTokenReceived(Account account, String authToken) {
                final Intent i = new Intent(AuthenticatorActivity.this, GoogleAuthService.class);
                i.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
                i.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
                i.putExtra(GoogleAuthService.EXTRA_SECOND_TRY, secondTry);
                i.putExtra("result_receiver", resultReceiver);
                startService(i);
            }

            // Errors go through postErrorStatus so that the STATUS_ERROR handling, including
            // fragment pops, runs only while the activity is resumed.
            public void onError() {
                postErrorStatus();
            }
        });
    }

    protected void postErrorStatus() {
        // Handled at once while resumed, else queued until the activity is resumed.
        runWhenResumed(new Runnable() {
            @Override
            public void run() {
                // Bundle.EMPTY is enough here because the STATUS_ERROR branch reads nothing from
                // the result.
                onResult(GoogleAuthService.STATUS_ERROR, Bundle.EMPTY);
            }
        });
    }
}
