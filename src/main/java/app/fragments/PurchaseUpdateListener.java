package app.fragments;

import com.android.billingclient.api.e_2;

import java.util.List;

import app.billing.ProductDetailsListener;

/**
 * Passes every product details response on unchanged to the static
 * ProUpgradeFragment.onPurchasesUpdated.
 */
public final class PurchaseUpdateListener implements ProductDetailsListener {
    @Override // app.billing.ProductDetailsListener
    public final void onProductDetailsResponse(e_2 billingResult, List list) {
        ProUpgradeFragment.onPurchasesUpdated(billingResult, list);
    }
}
