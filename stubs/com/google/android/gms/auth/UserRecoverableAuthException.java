package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for play-services-auth's UserRecoverableAuthException (README, "Stand-ins"): a token failure the user
 * can resolve through the screen its intent opens.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
