// Stand-in for a Google Mobile Ads (AdMob) reward (an ad service, not served by any registry).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
