/*
 * Base for tests that run MainActivity under Robolectric and talk to it as the game's JS would.
 * Before each test it resets the static fakes and flags and points webview DNS at a local address.
 * It then marks the network online, builds the activity through its full start and drains the main
 * looper. send goes through JSBridge.sendData and then idles the looper so posted work runs.
 * answers, answer and logged read back what the app sent to JS or wrote to the log.
 */
package com.norlerio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.installreferrer.api.InstallReferrerClient;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.games.PlayGames;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does, then plays the game's JS through JSBridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startApp() {
        // These fakes keep their state in statics, so every setting a test changed is put back
        // here before the next app starts.
        BillingClient.resetStore();
        MaxRewardedAd.setLoadsFail(false);
        MaxRewardedAd.setUserSkips(false);
        MaxRewardedAd.setDisplayFails(false);
        RewardedAd.setLoadsFail(false);
        RewardedAd.setShowsFail(false);
        PlayGames.signInPlayer(null);
        PlayGames.signInAtPrompt(null);
        PlayGames.setNetworkDown(false);
        PlayGames.denyServerAccess(false);
        InstallReferrerClient.recordReferrer(null);
        WebviewManager.httpDnsUrl = "http://127.0.0.1:9/resolve?name="; // never the public resolver
        online();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs what start-up posted to the main looper before the test body sends anything.
        idle();
    }

    /** A device on the internet, as the app expects to find it. */
    static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
    }

    static void send(String json) {
        // sendData runs the handlers on this thread; idle then runs anything they posted, such as
        // runOnUiThread work.
        JSBridge.sendData(json);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static List<JSONObject> answers(String cmd) {
        return Scripts.messages(cmd);
    }

    /** The one answer of this cmd. */
    static JSONObject answer(String cmd) {
        List<JSONObject> found = answers(cmd);
        assertTrue(cmd + " answered " + found.size() + " times", found.size() == 1);
        return found.get(0);
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds; for replies that come from other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s, each draining the main looper so replies
        // posted from worker threads are delivered.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
