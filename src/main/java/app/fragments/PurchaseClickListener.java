/*
 * Click listener bound to one ProductDetails, so each plan button gets its own instance. Each
 * click passes the owning ProUpgradeFragment, that product and the view to the static
 * forwardPlanClick.
 */
package app.fragments;

import android.view.View;

import com.android.billingclient.api.ProductDetails;

public final class PurchaseClickListener implements View.OnClickListener {
    public final ProductDetails product;
    public final ProUpgradeFragment owner;

    public PurchaseClickListener(ProUpgradeFragment owner, ProductDetails product) {
        this.owner = owner;
        this.product = product;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProUpgradeFragment.forwardPlanClick(owner, product, view);
    }
}
