/*
 * Two callbacks reporting whether an ad load succeeded or failed.
 */
package com.belnoro.ads;

public interface AppOpenAdOnLoadListener {
    public void onAdLoaded();
    public void onAdLoadedFailed();
}
