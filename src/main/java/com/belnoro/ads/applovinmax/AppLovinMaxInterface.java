package com.belnoro.ads.applovinmax;

/**
 * Callbacks AppLovinAdManager sends back to its host screen.
 */
public interface AppLovinMaxInterface {

    void nativeInterstitialOpen();

    void nativeInterstitialClose();

    void videoRewarded();
}
