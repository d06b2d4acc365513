// Stand-in for Google Play Billing's purchases query listener (a billing service, not served by any registry).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
