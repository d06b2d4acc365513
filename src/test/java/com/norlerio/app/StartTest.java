/*
 * Checks MainActivity under Robolectric. On launch it must show the splash dialog and the engine
 * view, set a new-user flag from saved preferences, offer a server picker in test builds, send
 * hide and show messages around stop and restart, restart itself after a long absence, and handle
 * exit and network dialogs. Tests let time pass with idleFor and read results from log lines and
 * from messages sent to the engine. NoExit turns System.exit into an exception for the one test
 * that triggers it.
 */
package com.norlerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import layaair.game.Market.GameEngine;

public class StartTest extends AppHarness {
    @Test
    public void startShowsSplashAndEngineAndReportsSlowLoad() {
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertTrue(activity.isNewUser);
        // Startup registers exactly four message handlers.
        assertEquals(4, activity.msgMgr.handlers.size());
        assertTrue(logged("AppLovinSdk", "initializeSdk mediation=max consentFlow enabled=true"));
        GameEngine engine = GameEngine.getInstance();
        assertEquals("https://cdn-global.example/qqyy/apk/runtime.json", engine.options.get("gameUrl"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(engine.game_plugin_get_view(), content.getChildAt(0));

        // With no login, the slow-load event has not fired after 18 seconds but has fired by 21.
        idleFor(Duration.ofSeconds(18));
        assertFalse(logged("FirebaseAnalytics", "game_js_load_over_10sec"));
        idleFor(Duration.ofSeconds(3));
        assertTrue(logged("FirebaseAnalytics", "game_js_load_over_10sec"));
    }

    @Test
    public void noSlowLoadEventOnceLoggedIn() {
        // Once the game reports login, the slow-load event never fires.
        send("{\"cmd\":\"login\"}");
        idleFor(Duration.ofSeconds(30));
        assertFalse(logged("FirebaseAnalytics", "game_js_load_over_10sec"));
    }

    @Test
    public void newVersusReturningUser() {
        // The first launch already stored data, so a second activity is a returning user.
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isNewUser);

        // Preferences holding only localData, even an empty object, still mark a returning user.
        activity.getSharedPreferences("data", 0).edit().clear().putString("localData", "{}").commit();
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isNewUser);
    }

    @Test
    public void testBuildPicksEnvironment() throws Exception {
        ActivityController<MainActivity> test = Robolectric.buildActivity(MainActivity.class);
        // bIsTest is private and is set by reflection before setup(), so it is already true when
        // onCreate runs.
        Field bIsTest = MainActivity.class.getDeclaredField("bIsTest");
        bIsTest.setAccessible(true);
        bIsTest.set(test.get(), true);
        test.setup();
        idle();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(6, picker.getItems().length);
        // Of the six choices in the picker, item 3 selects the mainland CDN URL.
        picker.clickOnItem(3);
        assertEquals("https://cdn-mainland.example/qqyy/apk/runtime.json", GameEngine.getInstance().options.get("gameUrl"));
    }

    @Test
    public void backgroundAndForeground() {
        controller.stop();
        // Before initNativeEnv, stopping sends no onHide message.
        assertTrue(answers("onHide").isEmpty());
        send("{\"cmd\":\"initNativeEnv\"}");
        controller.restart();
        controller.stop();
        assertEquals(1, answers("onHide").size());
        assertTrue(logged("GameEngine", "pause"));
        idleFor(Duration.ofSeconds(30));
        // The log is cleared so that the onShow read next comes only from this restart.
        ShadowLog.clear();
        controller.restart();
        // pausedTime is in whole seconds: 30 seconds idle gives 30.
        assertEquals(30, answer("onShow").getLongValue("pausedTime"));
        assertTrue(logged("GameEngine", "resume"));
    }

    @Test
    public void longAbsenceRestartsApp() {
        idleFor(Duration.ofSeconds(1)); // a hide time of 0 reads as "never hidden"
        controller.stop();
        // Eleven minutes in the background makes the restart relaunch the app instead of resuming
        // it.
        idleFor(Duration.ofMinutes(11));
        SecurityManager previous = System.getSecurityManager();
        // The security manager is JVM-wide, so the previous one is put back in finally even when
        // the exit throws.
        System.setSecurityManager(new NoExit());
        try {
            controller.restart();
        } catch (SecurityException exit) {
            // restartApp ends with System.exit, which stops here instead of ending the test JVM.
        } finally {
            System.setSecurityManager(previous);
        }
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The relaunch intent clears the task, and no onShow is sent.
        assertTrue(answers("onShow").isEmpty());
    }

    /** Stops System.exit, so that restartApp does not end the test JVM. */
    @DoNotInstrument
    static class NoExit extends SecurityManager {
        /**
         * Both checkPermission overrides allow everything, so that only exit is refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit");
        }
    }

    @Test
    public void exitGameFinishes() {
        send("{\"cmd\":\"exitGame\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingNetworkDialog() {
        activity.settingNetwork(activity, 7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens wireless settings for a result and keeps the activity. The
        // negative button, tried below, finishes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        assertFalse(activity.isFinishing());

        activity.settingNetwork(activity, 7);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
