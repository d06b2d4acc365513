// Stand-in for Google Play Billing's billing config query (a billing service, not served by any registry).
package com.android.billingclient.api;

public class GetBillingConfigParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
