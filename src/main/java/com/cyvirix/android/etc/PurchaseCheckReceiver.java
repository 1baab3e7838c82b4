/*
 * On any broadcast, opens a BillingClient and hands it, together with a goAsync pending result, to
 * PurchaseCheckListener, which ends the connection and finishes the broadcast once the check is
 * done.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseCheckReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent __) {
        PendingResult pendingResult = goAsync();
        BillingClient billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener((result, purchases) -> onPurchasesUpdated(result, purchases))
                .build();
        billingClient.startConnection(new PurchaseCheckListener(this, billingClient, pendingResult));
    }

    /**
     * Purchase updates pushed to the client are ignored; results come from the listener's query
     * instead.
     */
    private static void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {}
}
