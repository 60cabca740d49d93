/*
 * Declares callbacks for offerwall credits, rewarded video results, native ad content and native
 * interstitial open and close events.
 */
package com.belnoro.ads;

public interface IAds {

    void onOfferwallAdCredited(int reward, int totalCredits, boolean success);

    void videoRewarded();

    void videoRewardedInterstitial();

    void sendNativeAdContent(String s);


    void nativeInterstitialClose();

    void nativeInterstitialOpen();
}
