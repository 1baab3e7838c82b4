/*
 * Adapts a Play Billing purchases query to a static handler. The constructor captures the billing
 * client and a broadcast PendingResult. When the query answers, both are passed to
 * PurchaseCheckListener.onPurchasesResult together with the response and the purchase list.
 */
package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PurchaseCheckCallback implements PurchasesResponseListener {
	public final BillingClient billingResult;

	public final BroadcastReceiver.PendingResult pendingResult;

	public PurchaseCheckCallback(BillingClient billingResult, BroadcastReceiver.PendingResult pendingResult) {
		this.billingResult = billingResult;
		this.pendingResult = pendingResult;
	}

	@Override
	public final void onQueryPurchasesResponse(BillingResult response, List<Purchase> purchases) {
		PurchaseCheckListener.onPurchasesResult(billingResult, pendingResult, response, purchases);
	}
}
