/*
 * Stand-in for MaxRewardedAd of the AppLovin MAX SDK: the app never creates one
 * (AppLovinAdManager declares its rewarded fields and leaves them empty), so it only carries the
 * calls made on those fields, the interstitial's.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxRewardedAd extends MaxInterstitialAd {
    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }
}
