/*
 * Callback that receives a billing result together with a list of Purchase objects in one call.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesListener {
    void onPurchasesResponse(BillingResult billingResult, List<Purchase> list);
}
