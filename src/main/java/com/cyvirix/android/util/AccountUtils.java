/*
 * Every lookup funnels through getAccounts, so each call reflects the account list as it is right
 * now. Removal first invalidates the given token, then asks AccountManager to remove the account
 * asynchronously. An AccountRemovedEvent is posted when the removal callback runs, and an
 * analytics event is reported straight away.
 */
package com.cyvirix.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.track.Analytics;

import de.greenrobot.event.EventBus;

/**
 * Only accounts of type "com.cyvirix" count, and the current account is always the first one
 * returned.
 */
public final class AccountUtils {
    public static synchronized boolean hasAccounts() {
        return getAccounts().length > 0;
    }

    public static synchronized Account getFirstAccount() {
        final Account[] accounts = getAccounts();
        return accounts.length > 0 ? accounts[0] : null;
    }
    
    public static synchronized Account[] getAccounts() {
        return AccountManager.get(CyvirixApplication.instance).getAccountsByType("com.cyvirix");
    }
    
    public static synchronized boolean isCurrentAccountName(final String name) {
        // Requires an account to exist: with none, getFirstAccount returns null and the
        // dereference throws NullPointerException.
        return getFirstAccount().name.equals(name);
    }
    
    public static synchronized void removeCurrentAccount(final String authToken, final String reason) {
        removeAccount(getFirstAccount(), authToken, reason);
    }
    
    public static synchronized void removeAccount(final Account account, final String authToken, final String reason) {
    	final AccountManager accountManager = AccountManager.get(BaseApplication.instance);
    	// Invalidating first clears the cached token, so later lookups for this account type
    	// cannot return it.
    	accountManager.invalidateAuthToken(account.type, authToken);
    	accountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {
    		@Override
    		public final void run(final AccountManagerFuture<Boolean> future) {
    			// Posted sticky, so subscribers that register after removal finishes still receive
    			// the event.
    			EventBus.getDefault().postSticky(new AccountUtils.AccountRemovedEvent(account));
    		}
    	}, null);
    	// Reported right after the removal is requested, before the callback has run.
    	Analytics.newEvent("account_removed").putString("reason", reason).report();
    }

    public static class AccountRemovedEvent {
        public final Account account;

        public AccountRemovedEvent(Account account) {
            this.account = account;
        }
    }
}
