/*
 * Runnable that carries a TokenFetcher and the UserRecoverableAuthException it caught to the UI
 * thread, where TokenFetcher.resolveRecoverableError starts the exception's intent for a result.
 */
package com.cyvirix.android.auth;

import com.google.android.gms.auth.UserRecoverableAuthException;

public final class RecoverableErrorRunnable implements Runnable {
    public final TokenFetcher fetcher;
    public final UserRecoverableAuthException exception;


    public RecoverableErrorRunnable(TokenFetcher fetcher, UserRecoverableAuthException exception) {
        this.fetcher = fetcher;
        this.exception = exception;
    }

    @Override
    public final void run() {
        TokenFetcher.resolveRecoverableError(this.fetcher, this.exception);
    }
}
