/*
 * Callback receiving a billing result and a list of f_2 objects in one call.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetailsResponse(BillingResult billingResult, List<com.android.billingclient.api.f_2> productDetailsList);
}
