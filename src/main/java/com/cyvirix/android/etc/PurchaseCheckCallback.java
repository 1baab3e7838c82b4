package com.cyvirix.android.etc;

import android.content.BroadcastReceiver;

import com.android.billingclient.api.e_2;

import java.util.List;

import app.billing.PurchasesListener;

/**
 * Carries the billing result and the broadcast's PendingResult across the asynchronous purchases
 * query, then passes all four values to
 * PurchaseCheckReceiver.PurchaseCheckListener.onPurchasesResult.
 */
public final class PurchaseCheckCallback implements PurchasesListener {
	public final com.android.billingclient.api.b_2 billingResult;

	public final BroadcastReceiver.PendingResult pendingResult;

	public PurchaseCheckCallback(com.android.billingclient.api.b_2 billingResult, BroadcastReceiver.PendingResult pendingResult) {
		this.billingResult = billingResult;
		this.pendingResult = pendingResult;
	}

	@Override
	public final void onPurchasesResponse(e_2 response, List purchases) {
		PurchaseCheckReceiver.PurchaseCheckListener.onPurchasesResult(billingResult, pendingResult, response, purchases);
	}
}
