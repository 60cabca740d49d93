/*
 * Manages a native full-screen ad view shown on resume, loaded under a fixed ad unit id string.
 * LoadAllInterstititalsOnStart, or a CallInterstitial that finds no loaded ad, looks up the view
 * once, installs a listener and requests an ad. The listener resets isLoading and forwards loaded,
 * opened and closed events to the caller's InterstitialHelperInterface. onBackPressed lets the
 * activity close a visible ad before the normal back action.
 */
package com.belnoro.ads;

import android.app.Activity;
import android.util.Log;

import com.belnoro.ringtones.R;

public class NativeOnResumeHelper {


    public Activity activityInstance;
    AdMobNativeOnResume adMobNativeOnResume;

    /**
     * True from each load request until the loaded or failed callback, and never checked before a
     * new request starts.
     */
    public boolean isLoading = false;
    public boolean isLoading() {
        return isLoading;
    }

    public interface InterstitialHelperInterface {
        public abstract void InterstitialLoaded();

        public abstract void OnNativeOpened();
        public abstract void ImageUseInterstitialFinished();

        public abstract void InterstitialClosed();
    }


    InterstitialHelperInterface interstitialHelperInterface;


    public NativeOnResumeHelper(Activity activity) {
        this.activityInstance = activity;

        System.currentTimeMillis();
    }


    /**
     * Needs a prior load, because the view field is only assigned inside
     * loadNativeFullScreenInterstitial.
     */
    public void closeNativeAdmob() {
        adMobNativeOnResume.CloseInterstititial();
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {
        loadNativeFullScreenInterstitial();
    }




    /**
     * Returns true after showing a loaded ad. Otherwise it starts a new load and returns false.
     */
    public boolean CallInterstitial(Activity activity, String from) {
        if (CustomNativeInterstitialReadyAnPlayed()) return true;

        return false;
    }

    private void loadNativeFullScreenInterstitial() {
        if (activityInstance == null) return;
        // The view is looked up and wired once. The caller's listener must be set beforehand,
        // since the callbacks use it without a null check.
        if (adMobNativeOnResume == null) {
            adMobNativeOnResume =
                    activityInstance.findViewById(R.id.native_on_resume);

            adMobNativeOnResume.setAdMobNativeFullScreenInterface(new AdMobNativeOnResume.AdMobNativeFullScreenInterface() {
                @Override
                public void onInterstitialLoaded() {
                    Log.e("interstitialRewarded123","native int loaded: ");
                    isLoading = false;
                    interstitialHelperInterface.InterstitialLoaded();
                }
                @Override
                public void onInterstitialFailedToLoad() {

                    isLoading = false;
                    Log.e("!!!!!", "onNativeInterstitialFailedToLoad: ");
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

                @Override
                public void onInterstitalShown() {

                }
            });
        }
        isLoading = true;
        adMobNativeOnResume.LoadNativeAd(activityInstance, "YOUR_ON_RESUME_AD_UNIT_ID");

    }


    private boolean CustomNativeInterstitialReadyAnPlayed() {

        if (adMobNativeOnResume != null && adMobNativeOnResume.isNativeAdLoaded()) {

            adMobNativeOnResume.ShowInterstitial();
            return true;

        } else {
            loadNativeFullScreenInterstitial();
            return false;
        }


    }

    /**
     * True means a visible ad was closed and the back press is consumed. False leaves it to the
     * activity.
     */
    public boolean onBackPressed() {


        if (adMobNativeOnResume != null && adMobNativeOnResume.isVisible()) {

            adMobNativeOnResume.CloseInterstititial();
            return true;
        }


        return false;
    }

}
