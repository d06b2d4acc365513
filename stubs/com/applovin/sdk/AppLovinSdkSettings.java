// Stand-in for the AppLovin SDK settings (an ad service, not served by any registry): the terms and
// privacy policy flow settings that MainActivity fills in.
package com.applovin.sdk;

import android.content.Context;
import android.net.Uri;

public class AppLovinSdkSettings {
    private final TermsAndPrivacyPolicyFlowSettings flowSettings = new TermsAndPrivacyPolicyFlowSettings();

    public AppLovinSdkSettings(Context context) {
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return flowSettings;
    }

    public static class TermsAndPrivacyPolicyFlowSettings {
        private boolean enabled;
        private Uri privacyPolicyUri;
        private AppLovinSdkConfiguration.ConsentFlowUserGeography debugUserGeography;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setPrivacyPolicyUri(Uri uri) {
            privacyPolicyUri = uri;
        }

        public void setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography geography) {
            debugUserGeography = geography;
        }

        @Override
        public String toString() {
            return "consentFlow enabled=" + enabled + " privacyPolicy=" + privacyPolicyUri + " debugGeography=" + debugUserGeography;
        }
    }
}
