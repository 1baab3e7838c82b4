package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import app.billing.BillingProduct;
import app.billing.BillingSetupListener;

import fragments.ProUpgradeFragment;

import app.util.Events;

/**
 * Billing setup listener. It owns finishing the broadcast's pending result on both the success and
 * failure paths.
 */
class PurchaseCheckListener implements BillingSetupListener {
    final PurchaseCheckReceiver receiver;
    final BillingClient client;
    final BroadcastReceiver.PendingResult pendingResult;

    PurchaseCheckListener(PurchaseCheckReceiver receiver,
                          BillingClient billingClient,
                          BroadcastReceiver.PendingResult pendingResult
    ) {
        this.receiver = receiver;
        client = billingClient;
        this.pendingResult = pendingResult;
    }

    public static void onPurchasesResult(BillingClient client, BroadcastReceiver.PendingResult pendingResult,
                                         BillingResult result,
                                         List<Purchase> purchases
    ) {
        processPurchases(client, pendingResult, result, purchases);
    }

    private static void processPurchases(BillingClient client, BroadcastReceiver.PendingResult pendingResult,
                                         BillingResult result,
                                         List<Purchase> purchases
    ) {
        // Purchases are examined only when b() is 0. Events are posted only for purchases with c()
        // equal to 1 and f() false.
        if (result.b() == 0) {
            for (Purchase purchase : purchases) {
                if (purchase.c() == 1 && !purchase.f()) {
                    Events.post(new ProUpgradeFragment.PurchaseSuccessEvent(purchase.b().get(0), purchase.d()));
                }
            }
        }
        client.a();
        // Any exception from finishing is swallowed, so the method always returns normally.
        try {
            pendingResult.finish();
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    public void onSetupFinished(BillingResult billingResult) {
        // A setup result other than 0 skips the query and finishes at once.
        if (billingResult.b() == 0) {
            client.f(
                    BillingProduct.newBuilder().b("subs").a(),
                    new PurchaseCheckCallback(client, pendingResult)
            );
        } else {
            client.a();
            try {
                pendingResult.finish();
            } catch (Exception e) {
                // Ignored
            }
        }
    }

    /**
     * A disconnect does nothing here; the pending result is not finished on this path.
     */
    @Override
    public void onBillingServiceDisconnected() {}
}
