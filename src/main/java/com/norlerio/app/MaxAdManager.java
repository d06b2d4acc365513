/*
 * Bridges one rewarded video ad unit to the JavaScript side: JSON commands arriving through handle
 * load or show the ad, and the ad listener callbacks report back through MessageManager.callJs.
 * Loading starts only after both the SDK init callback and a JS load request have arrived, in
 * either order. Failed loads retry with growing delays, and each close or display failure triggers
 * a reload so an ad can be ready for the next show.
 */
package com.norlerio.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.norlerio.base.IHandler;

import java.util.concurrent.TimeUnit;

public class MaxAdManager implements IHandler, MaxRewardedAdListener {
    private MaxRewardedAd rewardedAd;
    Context ctx;
    /**
     * Set only by onUserRewarded and reset just before each show, so videoAdClosed can tell
     * whether this showing earned the reward.
     */
    Boolean adComplete = false;
    /**
     * Count of consecutive load failures; it drives the retry delay and is reset to zero on a
     * successful load.
     */
    int videoFailNum = 0;
    static String TAG = "maxAdMgr";
    boolean sdkInited = false;

    public MaxAdManager(Context aContext) {
        ctx = aContext;
    }

    /**
     * Set by the JS load request; together with sdkInited it gates initVideoAd, and whichever of
     * the two arrives last triggers it.
     */
    boolean jsInited = false;
    void logAdEvent(String evname)
    {
        AnalyticsHelper.Instance().logEvent(evname, null);
    }
    void onSdkInitSuccess()
    {
        sdkInited = true;
        if(jsInited)
        {
            initVideoAd();
        }
    }

    void reloadVideoAd()
    {
        // Does nothing before initVideoAd has created the ad, so a retry timer or a close cannot
        // start loading early.
        if (rewardedAd != null) {
            rewardedAd.loadAd();
        }
    }
    void initVideoAd()
    {
        // ctx must be an Activity, or this cast throws ClassCastException.
        rewardedAd = MaxRewardedAd.getInstance( "YOUR_MAX_AD_UNIT_ID", (Activity) ctx );
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    void loadVideoAd()
    {
        jsInited = true;
        if(!sdkInited) return;

        // Repeated load requests do not start new loads: if an ad is already loaded JS is told
        // again at once, and if a load is still in flight nothing happens until its callback
        // fires.
        if(rewardedAd == null)
            initVideoAd();
        else if(rewardedAd.isReady())
            videoAdLoadSuccess();
    }

    public void videoAdLoadSuccess(){
        Log.e(TAG, "videoAdLoadSuccess");

        videoFailNum = 0;
        MessageManager.instance.callJs("videoLoaded", "");
    }
    public void videoAdLoadFail()
    {
        MessageManager.instance.callJs("videoFailedToLoad", "");
        Log.e(TAG ,"video ad load fail");

        // exponential backoff, capped at 2^6 seconds
        videoFailNum++;
        // Worked numbers: the first failure waits 2 s, the second 4 s, the third 8 s, and from the
        // sixth on the exponent stays at 6, giving 64 s.
        int min = Math.min(6, videoFailNum);
        int d = (int)Math.pow(2,min);
        long delayMillis = TimeUnit.SECONDS.toMillis(d);
        // new Handler() binds to the calling thread's Looper, so the retry runs on the thread that
        // reported the failure.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                reloadVideoAd();
            }
        }, delayMillis);
    }
    public void videoAdShowed(){
        MessageManager.instance.callJs("videoShowed", "");
    }
    public void videoAdClosed(){
        // endVideo codes sent to JS: 0 when the reward was granted, 2 when the ad closed without
        // it; showAd and display failures send 1.
        String cs =  adComplete ?"0":"2";
        MessageManager.instance.callJs("endVideo", cs);
        reloadVideoAd();
    }

    public void showAd()
    {
        if(rewardedAd != null && rewardedAd.isReady()) {
            // Cleared before each show so a reward from an earlier showing does not count for this
            // one.
            adComplete = false;
            rewardedAd.showAd();
        }
        else
            MessageManager.instance.callJs("endVideo", "1");
    }

    @Override
    public void handle(JSONObject data)
    {
        try {
            String cmd = data.getString("cmd");
            String adPf = data.getString("adPf");
            // A missing adPf lets the command through; any other platform name means the message
            // is meant for another handler.
            if (adPf != null && !adPf.equals("max"))
                return;
            // Commands other than these two are ignored.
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

    @Override
    public void onAdLoaded(MaxAd ad) {

        Log.d(TAG,"onAdLoaded, network:" + ad.getNetworkName() + ", networkplacement:" + ad.getNetworkPlacement()
                + ", adunitid:" +ad.getAdUnitId() + ", placement:"+ ad.getPlacement());
        videoAdLoadSuccess();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        Log.d(TAG,"video ad load fail:" + error.getMessage());
        videoAdLoadFail();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        Log.d(TAG,"video ad onAdDisplayFailed");
        // JS is told that no video played, as when none is ready; the reload lets a later showAd
        // find a fresh ad.
        MessageManager.instance.callJs("endVideo", "1");
        reloadVideoAd();
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
        Log.d(TAG,"video ad onAdDisplayed");

        // Impression revenue is logged as an analytics event, with the currency fixed to USD,
        // before JS is told the video is showing.
        JSONObject content = new JSONObject();
        content.put("ad_platform", "appLovin");
        content.put("ad_source", maxAd.getNetworkName());
        content.put("ad_format", maxAd.getFormat().getLabel());
        content.put("ad_unit_name", maxAd.getAdUnitId());
        content.put("currency", "USD");
        content.put("value", maxAd.getRevenue());
        AnalyticsHelper.Instance().logEvent("ad_impression", content);
        videoAdShowed();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        logAdEvent("rewarded_video_clicked");
    }


    // MaxAdListener
    @Override
    public void onAdHidden(final MaxAd ad) {
        Log.d(TAG,"video ad onAdHidden");
        videoAdClosed();
    }
    //MaxRewardedAdListener

    @Override
    public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
        Log.d(TAG,"video ad rewarded");
        adComplete = true;
    }
}
