/*
 * Handles account removal by logging an analytics event and deleting every push whose account
 * column equals the removed account's name.
 */
package com.cyvirix.android.accounts;

import android.accounts.AccountManager;
import android.content.Intent;

import com.cyvirix.android.pushes.provider.PushesContract;
import com.cyvirix.android.pushes.provider.PushesProvider;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.app.BaseIntentService;

public class AccountRemovedService extends BaseIntentService {
    private static final String TAG = "AccountRemovedService";

    public AccountRemovedService() {
        super("AccountRemovedService");
    }

    @Override protected void handleIntent(Intent intent) throws Exception {
        Analytics.track("account_removed");
        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

        //Delete all pushes belonging to the account
        synchronized (PushesProvider.class) {
            // Holding the PushesProvider class lock serializes this delete with other code that
            // takes the same lock, and the name is passed as a selection argument rather than
            // placed in the where clause.
            getContentResolver().delete(PushesContract.Pushes.CONTENT_URI, "account=?", new String[]{ accountName });
        }
    }
}
