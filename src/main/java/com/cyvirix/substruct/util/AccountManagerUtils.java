package com.cyvirix.substruct.util;

import android.accounts.AccountManager;

public class AccountManagerUtils {
	/**
	 * Starts a builder; any field left unset is passed as null.
	 */
	public static AccountManagerUtils$AccountAdder createAccountAdder(final AccountManager accountManager, final String accountType) {
		return new AccountManagerUtils$AccountAdder(accountManager, accountType);
	}
}
