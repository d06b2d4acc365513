// Stand-in for a Google Mobile Ads (AdMob) load error (an ad service, not served by any registry).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
