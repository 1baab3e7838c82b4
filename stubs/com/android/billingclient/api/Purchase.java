/*
 * Stand-in for Google Play Billing Library 7.1.1 (com.android.billingclient:billing), README "Stand-ins": the
 * real client needs Google Play's store app and servers, which this host lacks. Only the members the app calls.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A purchase as the store's JSON describes it (productId, purchaseToken, purchaseState, acknowledged). */
public class Purchase {
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    /** 1 PURCHASED, or 2 PENDING where the store's state is 4. */
    public int getPurchaseState() {
        return json.optInt("purchaseState") == 4 ? 2 : 1;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        products.add(json.optString("productId"));
        return products;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }
}
