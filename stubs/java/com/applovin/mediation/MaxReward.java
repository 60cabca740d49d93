/*
 * Stand-in for MaxReward of the AppLovin MAX SDK: only the type (no stand-in rewarded ad is ever
 * created by the app).
 */
package com.applovin.mediation;

public interface MaxReward {
}
