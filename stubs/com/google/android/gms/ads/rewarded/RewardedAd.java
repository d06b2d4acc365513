// Stand-in for a Google Mobile Ads (AdMob) rewarded ad (an ad service, not served by any registry).
// A load fills unless a test's call made the network fail; a shown ad is watched to the end and
// rewarded, unless a test's call made showing fail. Callbacks come on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static boolean loadsFail;
    private static boolean showsFail;
    private FullScreenContentCallback callback;

    /** A test's call: the network fails every load from now on (or fills again). */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    /** A test's call: every loaded ad fails to show from now on (or shows again). */
    public static void setShowsFail(boolean fail) {
        showsFail = fail;
    }

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadsFail) {
                loadCallback.onAdFailedToLoad(new LoadAdError("No fill"));
            } else {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (showsFail) {
                callback.onAdFailedToShowFullScreenContent(new AdError("Ad not ready to show"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            rewardListener.onUserEarnedReward(new RewardItem());
            callback.onAdDismissedFullScreenContent();
        });
    }
}
