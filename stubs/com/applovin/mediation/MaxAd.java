// Stand-in for an AppLovin MAX ad (an ad service, not served by any registry): a rewarded ad of the
// stand-in network, which earns nothing.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getNetworkName() {
        return "stand-in";
    }

    public String getNetworkPlacement() {
        return "";
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return null;
    }

    public MaxAdFormat getFormat() {
        return MaxAdFormat.REWARDED;
    }

    public double getRevenue() {
        return 0;
    }
}
