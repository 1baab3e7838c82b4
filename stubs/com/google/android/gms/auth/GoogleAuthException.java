package com.google.android.gms.auth;

/**
 * Stand-in for play-services-auth's GoogleAuthException (README, "Stand-ins"): Google's token service needs Google
 * Play services, which this host lacks, so GoogleAuthUtil here is a plain stand-in and this is its failure.
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
