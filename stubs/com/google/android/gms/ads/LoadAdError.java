// Stand-in for a Google Mobile Ads (AdMob) load error (an ad service, not served by any registry).
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
