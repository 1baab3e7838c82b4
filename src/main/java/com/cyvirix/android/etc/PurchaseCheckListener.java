/*
 * Checks for purchased but unacknowledged subscriptions once a billing connection is set up. A
 * zero response from setup starts a subscription query; processPurchases posts a
 * PurchaseSuccessEvent for each matching purchase. Both the failed-setup path and processPurchases
 * end the client connection and finish the broadcast's pending result.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

import app.fragments.ProUpgradeFragment2;

import app.util.Events;

class PurchaseCheckListener implements BillingClientStateListener {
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
        if (result.getResponseCode() == 0) {
            for (Purchase purchase : purchases) {
                // Only purchases in state 1 that are not yet acknowledged produce an event,
                // carrying the first product id and the purchase token; a non-zero response posts
                // none.
                if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                    Events.post(new ProUpgradeFragment2.PurchaseSuccessEvent(purchase.getProducts().get(0), purchase.getPurchaseToken()));
                }
            }
        }
        // Runs whatever the response, so a failed query still closes the connection and releases
        // the broadcast.
        client.endConnection();
        try {
            // Exceptions from finish, such as finishing an already finished broadcast, are
            // ignored.
            pendingResult.finish();
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            // Only subscriptions are queried; the client and pending result go to
            // PurchaseCheckCallback along with the query.
            client.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                    new PurchaseCheckCallback(client, pendingResult)
            );
        } else {
            client.endConnection();
            try {
                pendingResult.finish();
            } catch (Exception e) {
                // Ignored
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {}
}
