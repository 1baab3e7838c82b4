/*
 * Plugs the app into the Android account framework as an account authenticator. Adding an account
 * either registers it at once, when the caller already supplies a name, or hands back an intent
 * for AuthenticateActivity, which also answers every token request. When the framework asks
 * whether an account may be removed, an allowed removal starts a background task. That task wipes
 * content providers, the copy cache directory, caches, preferences and device settings, and
 * dispatches an account-removed event. Credential confirmation, property editing, credential
 * updates and token labels all throw UnsupportedOperationException.
 */
package app.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.auth.AuthenticateActivity;
import com.cyvirix.android.etc.ProcessGuardService;
import com.cyvirix.android.notifications.Notifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.cyvirix.android.providers.pushes.PushesContract;
import app.settings.DeviceSettings;
import app.sync.SyncCache;
import app.sync2.FileCopyTask;
import quatedor.QuatedorContract;
import app.util.AccountUtil;
import app.util.BackgroundTask;
import app.util.ContentResolverHelper;
import app.util.Events;
import app.util.Logger;
import app.util.Prefs;

public final class CyvirixAuthenticator extends AbstractAccountAuthenticator {
    public CyvirixAuthenticator(Context context) {
        super(context);
    }

    /**
     * Returns one of two bundle shapes. When it adds the account itself, the bundle holds the
     * account name and type. When the user must sign in, it holds only KEY_INTENT, with the
     * response carried inside the intent so AuthenticateActivity can report back to the original
     * caller. For example, options whose KEY_ACCOUNT_NAME is "n", with type T, add Account("n", T)
     * with no password and empty user data.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // If an account name is already provided, there is no need to launch the activity
        if (options != null) {
            final String email = options.getString(AccountManager.KEY_ACCOUNT_NAME);
            if (email != null) {
                final Account account = new Account(email, accountType);
                AccountManager.get(CyvirixApplication.instance).addAccountExplicitly(account, null, Bundle.EMPTY);

                final Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, email);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                return result;
            }
        }

        final Intent intent = new Intent(CyvirixApplication.instance, AuthenticateActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes the decision from the superclass, whose default allows removal, and only acts on it.
     * Cleanup starts when the bundle holds KEY_BOOLEAN_RESULT true and no KEY_INTENT; a bundle
     * with KEY_INTENT, or with false, is passed back untouched. The same bundle is returned
     * whether or not cleanup started.
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, final Account account) throws NetworkErrorException {
        Bundle bundle = super.getAccountRemovalAllowed(response, account);

        if (bundle.containsKey(AccountManager.KEY_BOOLEAN_RESULT) && !bundle.containsKey(AccountManager.KEY_INTENT)) {
            if (bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                Logger.logInfo("Removing account " + account);

                // Cleanup runs in this task's performWork, started with executeOnThreadPool. The
                // steps run in the order written, so data and the copy cache are deleted before
                // listeners are told that the account was removed.
                new BackgroundTask() {
                    @Override
                    protected void performWork() {
                        // Delete data
                        ContentResolverHelper.delete(QuatedorContract.EVERYTHING_URI, null, null);
                        ContentResolverHelper.delete(PushesContract.CONTENT_URI, null, null);

                        // Delete the copy cache
                        final File uploadsDir = FileCopyTask.getUploadsDir();

                        // rm runs only when the directory exists; a missing directory skips
                        // straight to notifying listeners.
                        if (uploadsDir.exists()) {
                            String command = "rm -r " + uploadsDir.getAbsolutePath();
                            try {
                                Logger.logDebug("Deleting copy cache");
                                // Waits for rm to finish, so the directory is gone before the
                                // next steps run. An IOException is only logged.
                                Process process = Runtime.getRuntime().exec(command);
                                try {
                                    process.waitFor();
                                } catch (InterruptedException e) {
                                    // Catching InterruptedException clears the interrupt flag, so
                                    // this restores it for the running thread to see; the
                                    // remaining cleanup steps still run.
                                    Thread.currentThread().interrupt();
                                } finally {
                                    // destroy runs however waitFor ends, including after an
                                    // interrupt, so the child process is not left running.
                                    process.destroy();
                                }
                            } catch (IOException e) {
                                // A failed exec is only logged at info level, and the cleanup
                                // carries on with the next step.
                                Logger.logInfo(Log.getStackTraceString(e));
                            }
                        }

                        // Update listeners
                        Events.dispatch(new AccountUtil.AccountRemovedEvent());

                        // Wipe out caches
                        Notifier.sync(new ArrayList<>());
                        SyncCache.clearCaches();

                        ProcessGuardService.update(CyvirixApplication.instance);

                        // Clear messaging related data and shortcuts
                        Prefs.remove("latest_threads");
                        Prefs.remove("latest_messages");
                        Prefs.remove("shortcuts");

                        DeviceSettings.clear(CyvirixApplication.instance);
                    }
                }.executeOnThreadPool();
            }
        }

        return bundle;
    }

    /**
     * Never returns a token. Every request gets an intent for AuthenticateActivity that carries
     * the caller's response and the account name, so the activity receives which account is
     * asking.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        final Intent intent = new Intent(CyvirixApplication.instance, AuthenticateActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        final Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reports false for any feature list, including an empty or null one, because the features
     * argument is never read.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }
}
