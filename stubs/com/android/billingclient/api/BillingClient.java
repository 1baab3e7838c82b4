/*
 * Stand-in for Google Play Billing Library 7.1.1 (com.android.billingclient:billing), README "Stand-ins": the
 * real client needs Google Play's store app and servers, which this host lacks. Only the members the app calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A store with no payment behind it: it connects, knows every product it is asked for (one offer each), and
 * holds no purchase, so the account is unpaid; a purchase flow started on it ends BILLING_UNAVAILABLE. Only
 * the tests' own code puts a purchase into {@link #purchases}, which then completes a flow for its product.
 */
public class BillingClient {
    /** The store's purchases of this device's account, empty (unpaid) unless a test adds one. */
    public static final List<Purchase> purchases = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(0, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        main.post(() -> detailsListener.onProductDetailsResponse(new BillingResult(0, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> held = new ArrayList<>(purchases);
        main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(0, ""), held));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        for (Purchase purchase : new ArrayList<>(purchases)) {
            if (purchase.getProducts().contains(productId)) {
                List<Purchase> paid = new ArrayList<>();
                paid.add(purchase);
                main.post(() -> listener.onPurchasesUpdated(new BillingResult(0, ""), paid));
                return new BillingResult(0, "");
            }
        }
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(3, "No store to pay in here"), null));
        return new BillingResult(0, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
