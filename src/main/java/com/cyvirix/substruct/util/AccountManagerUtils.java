/*
 * A chained builder around AccountManager.addAccount: the factory fixes the manager and account
 * type, the setters fill in the token type, options and callback, and addAccount sends the
 * request. Any setter left uncalled passes null.
 */
package com.cyvirix.substruct.util;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.os.Bundle;

public class AccountManagerUtils {
	public static AccountManagerUtils.AccountAdder createAccountAdder(final AccountManager accountManager, final String accountType) {
		return new AccountManagerUtils.AccountAdder(accountManager, accountType);
	}

    public static class AccountAdder {
    	private final AccountManager accountManager;
    	private final String accountType;
    	private String authTokenType;
    	private Bundle options;
    	private AccountManagerCallback callback;

    	public AccountAdder(final AccountManager accountManager, final String accountType) {
    		this.accountManager = accountManager;
    		this.accountType = accountType;
    	}

    	public final void addAccount() {
    		// Required features, activity and handler are passed as null. Without an activity the
    		// result bundle carries an intent instead of launching UI, and the discarded future
    		// leaves the callback as the only way to see it.
    		accountManager.addAccount(accountType, authTokenType, null, options, null, callback, null);
    	}

    	public final AccountAdder setAuthTokenType(String authTokenType) {
    		this.authTokenType = authTokenType;
    		return this;
    	}

    	public final AccountAdder setOptions(Bundle options) {
    		this.options = options;
    		return this;
    	}

    	public final AccountAdder setCallback(AccountManagerCallback callback) {
    		this.callback = callback;
    		return this;
    	}
    }
}
