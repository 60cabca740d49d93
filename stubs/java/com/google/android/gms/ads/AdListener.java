/*
 * Stand-in for AdListener of the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
 * which needs its ad network and Google Play services at run time. The stand-ins call onAdLoaded
 * when a load answers; they never fail, and no placeholder ad is clicked, opened or closed by the
 * SDK.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
