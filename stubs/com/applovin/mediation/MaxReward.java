// Stand-in for an AppLovin MAX reward (an ad service, not served by any registry).
package com.applovin.mediation;

public class MaxReward {
}
