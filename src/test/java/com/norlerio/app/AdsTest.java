/*
 * Drives the rewarded-video replies through JSBridge messages. Max serves messages with no adPf or
 * adPf max, and AdMob serves those with adPf gad. endVideo carries 0 for a rewarded view, 2 for a
 * skipped one and 1 when nothing played.
 */
package com.norlerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;

import java.time.Duration;

public class AdsTest extends AppHarness {
    static String endVideo(int i) {
        return answers("endVideo").get(i).getString("data");
    }

    @Test
    public void maxVideoLoadsShowsAndRewards() {
        send("{\"cmd\":\"showVideo\"}");
        assertEquals("1", endVideo(0));
        send("{\"cmd\":\"loadVideo\"}");
        assertEquals(1, answers("videoLoaded").size());
        send("{\"cmd\":\"showVideo\",\"adPf\":\"max\"}");
        assertEquals(1, answers("videoShowed").size());
        assertEquals("0", endVideo(1));
        assertTrue(logged("FirebaseAnalytics", "ad_impression"));

        MaxRewardedAd.setUserSkips(true);
        send("{\"cmd\":\"showVideo\"}");
        assertEquals("2", endVideo(2));

        MaxRewardedAd.setDisplayFails(true);
        send("{\"cmd\":\"showVideo\"}");
        assertEquals("1", endVideo(3));
        // Four loads: the explicit one plus the reload after each of the three shows.
        assertEquals(4, answers("videoLoaded").size());
    }

    @Test
    public void maxLoadFailureRetriesWithBackoff() {
        MaxRewardedAd.setLoadsFail(true);
        send("{\"cmd\":\"loadVideo\"}");
        assertEquals(1, answers("videoFailedToLoad").size());
        // The first retry waits 2 s: nothing more by 1.9 s, a second failure by 2.1 s.
        idleFor(Duration.ofMillis(1900));
        assertEquals(1, answers("videoFailedToLoad").size());
        idleFor(Duration.ofMillis(200));
        assertEquals(2, answers("videoFailedToLoad").size());
        // The next delay doubles to 4 s, so at 5.9 s there is still no third try; once loads
        // succeed, the try at 6.0 s is seen by 6.1 s.
        idleFor(Duration.ofMillis(3800));
        assertEquals(2, answers("videoFailedToLoad").size());

        MaxRewardedAd.setLoadsFail(false);
        idleFor(Duration.ofMillis(200));
        assertEquals(1, answers("videoLoaded").size());
    }

    @Test
    public void eachPlatformIgnoresTheOthersMessages() {
        send("{\"cmd\":\"loadVideo\",\"adPf\":\"gad\"}");
        send("{\"cmd\":\"showVideo\",\"adPf\":\"unity\"}");
        assertEquals(1, answers("videoLoaded").size());
        // The unity show reaches neither platform, so no endVideo is sent at all.
        assertTrue(answers("endVideo").isEmpty());
    }

    @Test
    public void admobVideoLoadsShowsAndRewards() {
        String show = "{\"cmd\":\"showVideo\",\"adPf\":\"gad\"}";
        send(show);
        assertEquals("1", endVideo(0));
        RewardedAd.setLoadsFail(true);
        send("{\"cmd\":\"loadVideo\",\"adPf\":\"gad\"}");
        assertEquals(1, answers("videoFailedToLoad").size());

        RewardedAd.setLoadsFail(false);
        send("{\"cmd\":\"loadVideo\",\"adPf\":\"gad\"}");
        assertEquals(1, answers("videoLoaded").size());
        send(show);
        assertEquals(1, answers("videoShowed").size());
        assertEquals("0", endVideo(1));
        // Closing the AdMob ad started a new load, hence a second videoLoaded.
        assertEquals(2, answers("videoLoaded").size());

        RewardedAd.setShowsFail(true);
        send(show);
        assertEquals("1", endVideo(2));
        assertEquals(3, answers("videoLoaded").size());
    }
}
