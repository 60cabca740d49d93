/*
 * Drives one full-screen native ad view from the activity's layout: preloading it, showing it when
 * it is ready and closing it. The constructor only stores the activity and the ad unit id. The
 * view is looked up, given a listener and asked to load on the first LoadAllInterstititalsOnStart
 * call, or on a CallInterstitial that finds nothing ready. The view's listener reports load
 * results, opens and closes, passes them on to the caller's InterstitialHelperInterface, and keeps
 * isLoading in step.
 */
package com.belnoro.ads;

import android.app.Activity;
import android.util.Log;

import com.belnoro.ringtones.R;

public class InterstitialHelperNativeAdOnly {


    public Activity activityInstance;
    AdMobNativeFullScreenInterstitial adMobNativeFullScreenInterstitial;

    /**
     * Set true just before each load request and false on the loaded or failed callback. No load
     * path checks it, so callers that want to avoid overlapping loads must read isLoading() first.
     */
    public boolean isLoading = false;
    public String ad_id;
    public boolean isLoading() {
        return isLoading;
    }

    public interface InterstitialHelperInterface {
        public abstract void OnNativeLoaded();
        public abstract void OnNativeFailedToLoad();

        public abstract void OnNativeOpened();
        public abstract void ImageUseInterstitialFinished();

        public abstract void InterstitialClosed();
    }


    InterstitialHelperInterface interstitialHelperInterface;


    public InterstitialHelperNativeAdOnly(Activity activity, String ad_id) {
        activityInstance = activity;

        this.ad_id = ad_id;
    }


    /**
     * The view field is assigned only inside loadNativeFullScreenInterstitial, so a load must have
     * been started before this is called.
     */
    public void closeNativeAdmob() {
        adMobNativeFullScreenInterstitial.CloseInterstititial();
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {
        loadNativeFullScreenInterstitial();
    }




    /**
     * Returns true only when a loaded ad was shown. Otherwise a new load is started, false is
     * returned and the caller carries on without an ad.
     */
    public boolean CallInterstitial(Activity activity, String from) {
        if (CustomNativeInterstitialReadyAnPlayed()) return true;

        return false;
    }


    private void loadNativeFullScreenInterstitial() {
        if (activityInstance == null) return;
        // The lookup and listener setup happen only once, and later loads reuse the cached view.
        // The layout must contain this id, because a null result from findViewById fails on the
        // setter call.
        if (adMobNativeFullScreenInterstitial == null) {
            adMobNativeFullScreenInterstitial = activityInstance.findViewById(R.id.native_fullscreen_interstitial);

            adMobNativeFullScreenInterstitial.setAdMobNativeFullScreenInterface(new AdMobNativeFullScreenInterstitial.AdMobNativeFullScreenInterface() {
                @Override
                public void onInterstitialLoaded() {
                    Log.e("interstitialTest123","native int loaded: ");
                    isLoading = false;
                    // The caller's listener must be set with setInterstitialHelperInterface before
                    // any load finishes, since it is called here without a null check.
                    interstitialHelperInterface.OnNativeLoaded();
                }

                @Override
                public void onInterstitalShown() {

                }

                @Override
                public void onInterstitialFailedToLoad() {
                    isLoading = false;
                    Log.e("!!!!!", "onNativeInterstitialFailedToLoad: ");
                    interstitialHelperInterface.OnNativeFailedToLoad();
                }

                @Override
                public void onInterstitialClosed() {
                    interstitialHelperInterface.InterstitialClosed();
                    Log.e("interstitialTest123", "onInterstitialClosed: 123 ");
                }

                @Override
                public void OnNativeOpened() {
                    interstitialHelperInterface.OnNativeOpened();
                }
            });
        }
        isLoading = true;
        adMobNativeFullScreenInterstitial.LoadNativeAd(activityInstance, ad_id);

    }


    private boolean CustomNativeInterstitialReadyAnPlayed() {


        if (adMobNativeFullScreenInterstitial != null && adMobNativeFullScreenInterstitial.isNativeAdLoaded()) {

            adMobNativeFullScreenInterstitial.ShowInterstitial();
            return true;

        } else {
            loadNativeFullScreenInterstitial();
            return false;
        }


    }

    /**
     * True means a visible ad was closed and the back press is consumed. False leaves the default
     * back handling to the activity.
     */
    public boolean onBackPressed() {


        if (adMobNativeFullScreenInterstitial != null && adMobNativeFullScreenInterstitial.isVisible()) {

            adMobNativeFullScreenInterstitial.CloseInterstititial();
            return true;
        }


        return false;
    }

}
