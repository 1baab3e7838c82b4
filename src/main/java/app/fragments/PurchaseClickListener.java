package app.fragments;

import android.view.View;

import com.android.billingclient.api.f_2;

/**
 * Binds one product to its button, so a click tells ProUpgradeFragment which product was chosen.
 */
public final class PurchaseClickListener implements View.OnClickListener {
    public final f_2 product;
    public final ProUpgradeFragment owner;

    public PurchaseClickListener(ProUpgradeFragment owner, f_2 product) {
        this.owner = owner;
        this.product = product;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProUpgradeFragment.onPlanClickStatic(owner, product, view);
    }
}
