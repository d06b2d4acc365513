// Stand-in for the AppLovin MAX SDK entry point (an ad service, not served by any registry).
// Initialisation has nothing to reach here: it completes on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    static final String TAG = "AppLovinSdk";
    private final AppLovinSdkSettings settings;
    private String mediationProvider;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(settings);
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk mediation=" + mediationProvider + " " + settings.getTermsAndPrivacyPolicyFlowSettings());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
