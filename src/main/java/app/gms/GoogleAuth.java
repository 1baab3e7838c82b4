package app.gms;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Google OAuth tokens for a Google account on the device (play-services-auth GoogleAuthUtil).
 */
public final class GoogleAuth {
    /**
     * Blocks; call it off the main thread. A UserRecoverableAuthException carries the intent that
     * lets the user grant access.
     */
    public static String getAuthToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return GoogleAuthUtil.getToken(context, account, scope);
    }

    /**
     * Drops a cached token so the next getAuthToken fetches a fresh one. Safe on the main thread.
     */
    public static void clearAuthToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, token);
    }
}
