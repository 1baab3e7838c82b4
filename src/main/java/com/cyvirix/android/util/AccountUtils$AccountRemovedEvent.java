package com.cyvirix.android.util;

import android.accounts.Account;

/**
 * Carries the removed account so that listeners can check whether it was theirs.
 */
public class AccountUtils$AccountRemovedEvent {
    public final Account account;

    public AccountUtils$AccountRemovedEvent(Account account) {
        this.account = account;
    }
}
