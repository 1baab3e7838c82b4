/*
 * Callback pair: one method receives the setup outcome, the other reports a disconnected billing
 * service.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface BillingSetupListener {
    void onSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
