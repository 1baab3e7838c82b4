/*
 * Holds a billing result and a purchase list in final fields. The list reference is stored as
 * given without copying, so later changes made by the caller show through getPurchases.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class PurchaseResult {
    private final List purchases;

    private final BillingResult billingResult;

    public PurchaseResult(BillingResult billingResult, List purchases) {
        this.purchases = purchases;
        this.billingResult = billingResult;
    }

    public final BillingResult getBillingResult() {
        return billingResult;
    }

    public final List getPurchases() {
        return purchases;
    }
}
