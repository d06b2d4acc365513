/*
 * Drives LoginManager's commands through JSBridge and checks the replies Scripts collected, the
 * log, and the intents, dialogs and storage left behind. Each test starts from the fresh app that
 * AppHarness builds, so stored login data, splash and fakes begin empty. Several tests switch a
 * fake between sends to walk one command through its outcomes, and they index answers(cmd) in send
 * order.
 */
package com.norlerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

public class LoginTest extends AppHarness {
    @Test
    public void loginDismissesSplashAndSendsLocalData() {
        SplashDialog splash = MainActivity.mSplashDialog;
        send("{\"cmd\":\"login\"}");
        assertFalse(splash.isShowing());
        // Login both dismisses the splash and clears the static reference to it.
        assertNull(MainActivity.mSplashDialog);
        // With nothing stored, the login reply carries only cmd.
        assertEquals(JSON.parseObject("{\"cmd\":\"login\"}"), answer("login"));
    }

    @Test
    public void keepLoginAuthTypeAndReportLogin() {
        send("{\"cmd\":\"keepAuthType\",\"authType\":\"guest\"}");
        send("{\"cmd\":\"keepLogin\",\"data\":{\"openid\":\"u1\",\"openkey\":\"k1\",\"pfno\":\"3\",\"zone\":\"z\"}}");
        send("{\"cmd\":\"reportLogin\",\"uid\":\"42\"}");
        // keepAuthType and keepLogin merge into one localData JSON object rather than replacing
        // each other.
        JSONObject stored = JSON.parseObject(LocalStorage.getString(activity, "localData", null));
        assertEquals(JSON.parseObject("{\"authType\":\"guest\",\"openid\":\"u1\",\"openkey\":\"k1\",\"pfno\":\"3\",\"zone\":\"z\"}"), stored);
        assertTrue(logged("FirebaseCrashlytics", "setCustomKey openid=u1"));
        // reportLogin puts the uid on Crashlytics as a custom key.
        assertTrue(logged("FirebaseCrashlytics", "setCustomKey uid=42"));

        send("{\"cmd\":\"login\"}");
        // A later login returns the stored data.
        assertEquals("u1", answer("login").getString("openid"));
    }

    @Test
    public void initNativeEnvDescribesDevice() {
        send("{\"cmd\":\"initNativeEnv\"}");
        JSONObject env = answer("initNativeEnv");
        // Per the next test, pf and pfno are taken from the CHANNEL meta-data, which here carries
        // both.
        assertEquals("gp", env.getString("pf"));
        assertEquals(1, env.getIntValue("pfno"));
        assertEquals("1.0.0", env.getString("appVer"));
        assertEquals("en-US", env.getString("lang"));
        assertEquals("US", env.getString("country"));
        assertEquals(android.os.Build.MODEL, env.getString("model"));
        assertTrue(env.containsKey("deviceId"));
        // Nothing is stored yet, so localData is an empty object.
        assertEquals(new JSONObject(), env.getJSONObject("localData"));
        JSONObject hw = env.getJSONObject("hardware");
        assertEquals(android.os.Build.HARDWARE, hw.getString("cpu"));
        assertEquals(Runtime.getRuntime().availableProcessors(), hw.getIntValue("coreNum"));
    }

    @Test
    public void channelWithoutNumberGetsNoEnvButJsCountsAsReady() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "gp");
        try {
            send("{\"cmd\":\"initNativeEnv\"}");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        assertTrue(answers("initNativeEnv").isEmpty());
        controller.stop();
        // Stopping the activity still sends onHide, so JS is treated as ready despite the failed
        // init.
        assertEquals(1, answers("onHide").size());
    }

    @Test
    public void traceIsLogged() {
        send("{\"cmd\":\"trace\",\"data\":\"hello\"}");
        // trace logs the data under tag Login with a Login: prefix.
        assertTrue(logged("Login", "Login:hello"));
    }

    @Test
    public void goStorePrefersPlayStoreThenWeb() {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        String goStore = "{\"cmd\":\"goStore\",\"appUrl\":\"market://details?id=x\",\"webUrl\":\"https://play.example/x\"}";
        addViewer(pm, new ComponentName("browser", "Browser"), "https");
        send(goStore);
        // With only a browser for https, goStore opens webUrl.
        assertEquals("https://play.example/x", shadowOf(activity).getNextStartedActivity().getDataString());

        addViewer(pm, new ComponentName("com.android.vending", "Store"), "market");
        send(goStore);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=x", store.getDataString());
        // Once the store package handles market links, appUrl is opened and pinned to that
        // package.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void openWebPageNeedsBrowser() {
        send("{\"cmd\":\"openWebPage\",\"url\":\"https://news.example/\"}");
        assertTrue(logged("LoginManager", "no browser found"));
        // Without an app for https, nothing starts and the miss is only logged.
        assertNull(shadowOf(activity).getNextStartedActivity());

        addViewer(shadowOf(activity.getPackageManager()), new ComponentName("browser", "Browser"), "https");
        send("{\"cmd\":\"openWebPage\",\"url\":\"https://news.example/\"}");
        assertEquals("https://news.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Registers an activity with a VIEW/DEFAULT filter for the scheme, so the package manager
     * resolves such intents to it.
     */
    private static void addViewer(ShadowPackageManager pm, ComponentName component, String scheme) {
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void reloadJsShowsOneDialogAndConfirmReloads() {
        send("{\"cmd\":\"reloadJS\",\"tips\":\"new version\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        send("{\"cmd\":\"reloadJS\",\"tips\":\"new version\"}");
        // A second reloadJS while the dialog is up shows no new dialog.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog cannot be dismissed by back and shows the tips text.
        assertEquals("new version", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming runs reloadJS(true) in the engine.
        assertTrue(Scripts.engine().contains("reloadJS(true);"));
    }

    @Test
    public void showReviewLaunchesFlow() {
        send("{\"cmd\":\"showReview\"}");
        assertTrue(logged("ReviewManager", "launchReviewFlow"));
        // The review flow is launched and its completion logged.
        assertTrue(logged("LoginManager", "the review flow finished"));
    }

    @Test
    public void gpgsLoginOutcomes() {
        send("{\"cmd\":\"gpgsLogin\",\"signIn\":true}");
        // signIn true with nobody signed in and no one at the prompt fails with code 1.
        assertEquals(JSON.parseObject("{\"cmd\":\"gpgsLogin\",\"code\":1,\"msg\":\"fail\"}"), answer("gpgsLogin"));

        PlayGames.signInPlayer(new Player("p7", "Ann"));
        PlayGames.denyServerAccess(true);
        send("{\"cmd\":\"gpgsLogin\",\"signIn\":false}");
        // A signed-in player without server access fails with msg serverAuthToken.
        assertEquals("serverAuthToken", answers("gpgsLogin").get(1).getString("msg"));

        PlayGames.denyServerAccess(false);
        send("{\"cmd\":\"gpgsLogin\",\"signIn\":false}");
        JSONObject ok = answers("gpgsLogin").get(2);
        assertEquals(0, ok.getIntValue("code"));
        assertEquals("p7", ok.getString("openid"));
        assertEquals("Ann", ok.getString("name"));
        assertFalse(ok.getString("openkey").isEmpty());
        // Success gives code 0, the player's id and name and a non-empty openkey, and sets openid
        // on Crashlytics.
        assertTrue(logged("FirebaseCrashlytics", "setCustomKey openid=p7"));

        PlayGames.setNetworkDown(true);
        send("{\"cmd\":\"gpgsLogin\",\"signIn\":false}");
        // A network failure reports fail.
        assertEquals("fail", answers("gpgsLogin").get(3).getString("msg"));

        PlayGames.setNetworkDown(false);
        PlayGames.signInPlayer(null);
        PlayGames.signInAtPrompt(new Player("p8", "Bo"));
        send("{\"cmd\":\"gpgsLogin\",\"signIn\":true}");
        // signIn true falls back to the prompt's player.
        assertEquals("p8", answers("gpgsLogin").get(4).getString("openid"));
    }

    @Test
    public void gpgsLogoutAnswers() {
        send("{\"cmd\":\"gpgsLogout\"}");
        assertEquals(JSON.parseObject("{\"cmd\":\"gpgsLogout\"}"), answer("gpgsLogout"));
    }

    @Test
    public void clipboard() {
        send("{\"cmd\":\"getClipboardData\"}");
        send("{\"cmd\":\"setClipboardData\",\"data\":\"code-123\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        send("{\"cmd\":\"getClipboardData\"}");
        List<JSONObject> got = answers("getClipboard");
        // Replies come back under getClipboard, not the request's name; an empty clipboard gives
        // an empty string.
        assertEquals("", got.get(0).getString("data"));
        assertEquals("code-123", got.get(1).getString("data"));
    }

    @Test
    public void fcmTokenStaysTheSame() {
        send("{\"cmd\":\"getFCMToken\"}");
        send("{\"cmd\":\"getFCMToken\"}");
        List<JSONObject> tokens = answers("getFCMToken");
        assertFalse(tokens.get(0).getString("token").isEmpty());
        // Both requests get the same non-empty token.
        assertEquals(tokens.get(0).getString("token"), tokens.get(1).getString("token"));
    }

    @Test
    public void logEventGoesToAnalytics() {
        send("{\"cmd\":\"logEvent\",\"eventName\":\"level_up\",\"params\":{\"level\":3}}");
        // The integer 3 goes into the Bundle as a long, as AnalyticsHelper converts whole numbers.
        assertTrue(logged("FirebaseAnalytics", "level_up Bundle[{level=3}]"));
    }

    @Test
    public void installReferrerOnlyWhenRecorded() {
        send("{\"cmd\":\"getInstallReferrer\"}");
        assertTrue(logged("LoginManager", "SERVICE_UNAVAILABLE"));
        // When the referrer service is unavailable, the error is logged and no reply is sent.
        assertTrue(answers("getInstallReferrer").isEmpty());

        InstallReferrerClient.recordReferrer(new ReferrerDetails("utm_source=ads", 100, 200));
        send("{\"cmd\":\"getInstallReferrer\"}");
        // A recorded referrer comes back with its URL and both times.
        assertEquals(JSON.parseObject("{\"cmd\":\"getInstallReferrer\",\"referrerUrl\":\"utm_source=ads\",\"referrerClickTime\":100,\"appInstallTime\":200}"),
                answer("getInstallReferrer"));
    }
}
