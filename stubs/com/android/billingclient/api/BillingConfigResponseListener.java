// Stand-in for Google Play Billing's billing config listener (a billing service, not served by any registry).
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
