/*
 * Runnable that carries an account, a Google token and the createNew flag from TokenFetcher's
 * background work to the UI thread, where it calls TokenFetcher.createAccount to start a
 * CreateAccountTask.
 */
package com.cyvirix.android.auth;

import android.accounts.Account;

public final class CreateAccountRunnable implements Runnable {
    public final Account account;
    public final String token;
    public final boolean createNew;


    public CreateAccountRunnable(Account account, String token, boolean createNew) {
        this.account = account;
        this.token = token;
        this.createNew = createNew;
    }

    @Override
    public final void run() {
        TokenFetcher.createAccount(this.account, this.token, this.createNew);
    }
}
