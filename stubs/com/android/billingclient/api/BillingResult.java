/*
 * Stand-in for Google Play Billing Library 7.1.1 (com.android.billingclient:billing), README "Stand-ins": the
 * real client needs Google Play's store app and servers, which this host lacks. Only the members the app calls.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
