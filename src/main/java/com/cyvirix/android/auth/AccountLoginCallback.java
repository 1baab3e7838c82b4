/*
 * Adapts an AccountManager callback to CreateAccountTask: it keeps the task, the email and the
 * server's user JSON given when the account is added, and when AccountManager finishes it passes
 * them with the future to CreateAccountTask.onAccountCallback.
 */
package com.cyvirix.android.auth;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

import org.json.JSONObject;

public final class AccountLoginCallback implements AccountManagerCallback {
    public final CreateAccountTask task;
    public final String email;
    public final JSONObject userInfo;


    public AccountLoginCallback(CreateAccountTask task, String email, JSONObject userInfo) {
        this.task = task;
        this.email = email;
        this.userInfo = userInfo;
    }

    @Override
    public final void run(AccountManagerFuture future) {
        CreateAccountTask.onAccountCallback(this.task, this.email, this.userInfo, future);
    }
}
