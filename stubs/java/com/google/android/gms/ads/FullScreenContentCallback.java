/*
 * Stand-in for FullScreenContentCallback of the Google Mobile Ads SDK: a stand-in full-screen ad
 * reports shown when it shows and dismissed when the user closes it.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
