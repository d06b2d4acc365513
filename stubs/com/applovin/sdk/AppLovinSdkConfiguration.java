// Stand-in for the AppLovin SDK configuration (an ad service, not served by any registry).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography {
        GDPR
    }
}
