/*
 * Single-method callback that hands a billing result object to its implementer.
 */
package app.billing;

public interface AcknowledgeListener {
    void onAcknowledge(com.android.billingclient.api.a_2 billingResult);
}
