package com.cyvirix.android.auth;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

import com.cyvirix.substruct.util.EventBus;

final class User$1 implements AccountManagerCallback {
    final Account account;

    User$1 (Account account) {
        super();
        this.account = account;
    }

    @Override
    public final void run(AccountManagerFuture future) {
        // Sticky, so subscribers that register later still receive it.
        EventBus.postSticky(new User$AccountRemovedEvent(this.account));
    }
}
