// Stand-in for a Google Mobile Ads (AdMob) error (an ad service, not served by any registry).
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
