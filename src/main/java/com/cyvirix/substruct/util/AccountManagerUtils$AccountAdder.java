package com.cyvirix.substruct.util;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.os.Bundle;

public class AccountManagerUtils$AccountAdder {
	private final AccountManager accountManager;
	private final String accountType;
	private String authTokenType;
	private Bundle options;
	private AccountManagerCallback callback;

	public AccountManagerUtils$AccountAdder(final AccountManager accountManager, final String accountType) {
		this.accountManager = accountManager;
		this.accountType = accountType;
	}

	/**
	 * requiredFeatures, activity and handler are always null. With no activity, any intent the
	 * authenticator needs is returned in the result bundle and is not launched.
	 */
	public final void addAccount() {
		accountManager.addAccount(accountType, authTokenType, null, options, null, callback, null);
	}

	public final AccountManagerUtils$AccountAdder setAuthTokenType(String authTokenType) {
		this.authTokenType = authTokenType;
		return this;
	}

	public final AccountManagerUtils$AccountAdder setOptions(Bundle options) {
		this.options = options;
		return this;
	}

	public final AccountManagerUtils$AccountAdder setCallback(AccountManagerCallback callback) {
		this.callback = callback;
		return this;
	}
}
