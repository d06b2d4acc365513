// Stand-in for the AppLovin MAX rewarded ad (an ad service, not served by any registry). A load
// fills the ad unless a test's call made the network fail; a shown ad is watched to the end and
// rewarded unless a test's call said the user skips it or that displays fail. Callbacks come on
// the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private static boolean loadsFail;
    private static boolean userSkips;
    private static boolean displayFails;

    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAd loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** A test's call: the network fails every load from now on (or fills again). */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    /** A test's call: the user closes each shown ad before it rewards (or watches to the end). */
    public static void setUserSkips(boolean skips) {
        userSkips = skips;
    }

    /** A test's call: every loaded ad fails to display from now on (or displays again). */
    public static void setDisplayFails(boolean fail) {
        displayFails = fail;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (loadsFail) {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill"));
            } else {
                loaded = new MaxAd(adUnitId);
                listener.onAdLoaded(loaded);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        final MaxAd ad = loaded;
        loaded = null;
        main.post(() -> {
            if (displayFails) {
                listener.onAdDisplayFailed(ad, new MaxError("Ad failed to display"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (!userSkips) {
                listener.onUserRewarded(ad, new MaxReward());
            }
            listener.onAdHidden(ad);
        });
    }
}
