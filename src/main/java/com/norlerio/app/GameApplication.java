/*
 * Counts started activities so the main activity hears when the app as a whole goes to the
 * background or comes back to the foreground. Creating the application also starts the Play Games
 * SDK, and extending MultiDexApplication gives multidex support.
 */
package com.norlerio.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.games.PlayGamesSdk;

public class GameApplication extends MultiDexApplication {
    static String TAG = "GameApplication";

    /**
     * Taken from the most recently stopped activity; it stays set until the next stop overwrites
     * it.
     */
    public boolean isActivityChangingConfigurations = false;
    public int activityReferences = 0;

    @Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);	
	}

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                isActivityChangingConfigurations = activity.isChangingConfigurations();
                // A count going from 1 to 0 means no activity is started. On rotation the stop
                // reports isChangingConfigurations as true, so no background event is sent. The
                // recreated activity then takes the count from 0 to 1 with the flag still true, so
                // no foreground event is sent either. Both events are dropped while
                // MainActivity.mMainActivity is null.
                if (--activityReferences == 0 && !isActivityChangingConfigurations && MainActivity.mMainActivity != null) {
                    MainActivity.mMainActivity.onEnterBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (++activityReferences == 1 && !isActivityChangingConfigurations && MainActivity.mMainActivity != null) {
                    MainActivity.mMainActivity.onEnterForeground();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // Runs once per process, after the lifecycle callbacks are registered.
        PlayGamesSdk.initialize(this);
    }
}
