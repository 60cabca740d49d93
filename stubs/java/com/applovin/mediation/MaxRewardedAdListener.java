/*
 * Stand-in for MaxRewardedAdListener of the AppLovin MAX SDK.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
