// Stand-in for Google Play Billing's billing config (a billing service, not served by any registry).
package com.android.billingclient.api;

public class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
