/*
 * Contract through which other code asks an implementer to show interstitial, banner, native and
 * video ads, to start a pro upgrade, and to log a string via Loge; it holds no state and fixes no
 * call order.
 */
package com.belnoro.ringtones.interfaces;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;

public interface AdsInterface {
    //interstitial ad
    void showInterstitial();
    void showInterstitialStart();
    //---------------------------------
    //interstitial ad timer
    void showInterstitialTimer();
    //---------------------------------
    //banner
    void showBanner();
    void hideBanner();
    //---------------------------------
    //native ads
    void reloadNativeAdsForRingtones();
    List<NativeAd> getNativeAdsForRingtones();
    void clearPl();
    //---------------------------------
    //video ad
    void showVideo();
    boolean haveVideo();
    //---------------------------------
    void proUpgrade();
    void Loge(String s);
}
