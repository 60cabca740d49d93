/*
 * Stand-in for MaxAdListener of the AppLovin MAX SDK: the stand-in interstitial calls onAdLoaded
 * when a load answers, onAdDisplayed when it shows and onAdHidden when the user closes it.
 */
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
