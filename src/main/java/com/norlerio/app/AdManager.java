/*
 * Loads and shows one AdMob rewarded video at a time, for JS messages that name this platform, and
 * answers through MessageManager.callJs. handle sends loadVideo to loadVideoAd and showVideo to
 * showAd. The two share rewardedAd, which holds at most one loaded ad, and isLoading, which stops
 * a second load while one is pending. They also share adComplete, which the reward callback sets
 * during a show. Each show clears rewardedAd first and starts the next load when the ad closes or
 * fails to show, so a show is normally followed by another videoLoaded.
 */
package com.norlerio.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.norlerio.base.IHandler;

/**
 * Rewarded videos of AdMob, for messages whose adPf is Constants.GAD_PF. Replies as MaxAdManager
 * does: "videoLoaded", "videoFailedToLoad", "videoShowed" and "endVideo".
 */
public class AdManager implements IHandler {
    static String TAG = "AdManager";
    Context ctx;
    private RewardedAd rewardedAd;
    boolean isLoading = false;
    boolean adComplete = false;

    public AdManager(Context aContext) {
        ctx = aContext;
    }

    void loadVideoAd() {
        // A loaded ad is reported again at once, since no new load will come for it.
        if (rewardedAd != null) {
            MessageManager.instance.callJs("videoLoaded", "");
            return;
        }
        // A call made during a pending load gets no reply of its own; the videoLoaded or
        // videoFailedToLoad of that load answers it.
        if (isLoading) return;
        isLoading = true;
        RewardedAd.load(ctx, Constants.GAD_VIDEO_UNITID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                isLoading = false;
                rewardedAd = ad;
                MessageManager.instance.callJs("videoLoaded", "");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Clearing the flag on failure lets the next loadVideo try again; nothing here
                // retries by itself.
                isLoading = false;
                Log.d(TAG, "video ad load fail:" + error.getMessage());
                MessageManager.instance.callJs("videoFailedToLoad", "");
            }
        });
    }

    void showAd() {
        if (rewardedAd == null) {
            MessageManager.instance.callJs("endVideo", "1");
            return;
        }
        // An AdMob ad shows once; the next one is loaded when this one closes.
        RewardedAd ad = rewardedAd;
        rewardedAd = null;
        adComplete = false;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                MessageManager.instance.callJs("videoShowed", "");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // endVideo reports 0 when the reward callback ran during this show and 2 when the
                // ad closed without it; 1 is kept for no video played.
                MessageManager.instance.callJs("endVideo", adComplete ? "0" : "2");
                loadVideoAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                // No video played, as when none is ready.
                MessageManager.instance.callJs("endVideo", "1");
                loadVideoAd();
            }
        });
        ad.show((Activity) ctx, rewardItem -> adComplete = true);
    }

    @Override
    public void handle(JSONObject data) {
        try {
            String cmd = data.getString("cmd");
            // getString gives null when adPf is absent, so a message without adPf is ignored here.
            if (!Constants.GAD_PF.equals(data.getString("adPf")))
                return;
            switch (cmd) {
                case "loadVideo":
                    loadVideoAd();
                    break;
                case "showVideo":
                    showAd();
                    break;
            }
        } catch (JSONException e) {}
    }
}
