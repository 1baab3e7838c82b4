package com.cyvirix.android.auth;

import android.accounts.Account;

import com.cyvirix.substruct.util.Event;

/**
 * Carries the account that was removed.
 */
public class User$AccountRemovedEvent extends Event {
    public final Account account;

    public User$AccountRemovedEvent(Account account) {
        super();
        this.account = account;
    }
}
