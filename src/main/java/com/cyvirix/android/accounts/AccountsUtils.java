package com.cyvirix.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.preference.PreferenceManager;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.SyncReceiver;

public final class AccountsUtils {
    public static Account[] getAccounts() {
        return AccountManager.get(CyvirixApplication.instance).getAccountsByType("com.cyvirix");
    }

    /**
     * Returns the stored active account if it still exists, otherwise the first com.cyvirix
     * account, or null when there are none.
     */
    public static Account getActiveAccount() {
        String activeAccountName = PreferenceManager.getDefaultSharedPreferences(CyvirixApplication.instance).getString("active_account_name", null);
        // A null stored name never matches, since equals is called on the account's name.
        for (Account account : getAccounts()) {
            if (account.name.equals(activeAccountName)) {
                return account;
            }
        }

        //If we get here, no account matches the stored active account name
        Account[] accounts = getAccounts();
        if (accounts.length > 0) {
            return accounts[0];
        }

        return null;
    }

    public static void setActiveAccount(String accountName) {
        // apply() writes to disk asynchronously, but the new value is visible to getActiveAccount
        // at once.
        PreferenceManager.getDefaultSharedPreferences(CyvirixApplication.instance).edit().putString("active_account_name", accountName).apply();
    }

    /**
     * Schedules the app's sync, which SyncReceiver runs for the signed-in account.
     */
    public static void startSync(Account account) {
        SyncReceiver.scheduleSync();
    }

    public static void startSync() {
        for (Account account : getAccounts()) {
            startSync(account);
        }
    }
}
