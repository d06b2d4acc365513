// Stand-in for a Google Mobile Ads (AdMob) ad request (an ad service, not served by any registry).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
