/*
 * Has no fields, so one instance can serve any number of product detail queries. All the handling
 * lives in the fragment's static method.
 */
package app.fragments;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

/**
 * Passes every product details response on unchanged to the static
 * ProUpgradeFragment.onProductDetailsResponse.
 */
public final class PurchaseUpdateListener implements ProductDetailsResponseListener {
    @Override // com.android.billingclient.api.ProductDetailsResponseListener
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        ProUpgradeFragment.onProductDetailsResponse(billingResult, list);
    }
}
