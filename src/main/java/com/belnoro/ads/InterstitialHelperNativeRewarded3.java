/*
 * Handles a third native rewarded full-screen ad view, found under its own layout id and loaded
 * under a fixed ad unit id string. Only LoadAllInterstititalsOnStart starts a load: the first
 * time, it looks up the view and installs a listener, then it requests an ad. The listener resets
 * isLoading and passes loaded, failed, opened and closed events to the caller's
 * InterstitialHelperInterface. CallInterstitial shows a loaded ad if there is one, and
 * onBackPressed dismisses a visible ad.
 */
package com.belnoro.ads;

import android.app.Activity;
import android.util.Log;

import com.belnoro.ringtones.R;

public class InterstitialHelperNativeRewarded3 {


    public Activity activityInstance;
    AdMobNativeInterstitialRewarded3 adMobNativeInterstitialRewarded3;

    /**
     * True between the load request and the loaded or failed callback. It is not checked before
     * new loads.
     */
    public boolean isLoading = false;
    public boolean isLoading() {
        return isLoading;
    }

    public interface InterstitialHelperInterface {
        public abstract void OnNativeLoaded();
        public abstract void OnNativeLoadedFailed();
        public abstract void InterstitialLoaded();

        public abstract void OnNativeOpened();
        public abstract void ImageUseInterstitialFinished();

        public abstract void InterstitialClosed();
    }


    InterstitialHelperInterface interstitialHelperInterface;


    public InterstitialHelperNativeRewarded3(Activity activity) {
        this.activityInstance = activity;

        System.currentTimeMillis();
    }


    /**
     * Works only after LoadAllInterstititalsOnStart has assigned the view field, which starts out
     * null.
     */
    public void closeNativeAdmob() {
        adMobNativeInterstitialRewarded3.CloseInterstititial();
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {
        loadNativeFullScreenInterstitial();
    }




    /**
     * A false result starts no load, so a new ad needs another LoadAllInterstititalsOnStart call.
     */
    public boolean CallInterstitial(Activity activity, String from) {
        if (CustomNativeInterstitialReadyAnPlayed()) return true;

        return false;
    }

    private void loadNativeFullScreenInterstitial() {
        if (activityInstance == null) return;
        // The lookup and listener setup run once. The layout must contain
        // native_interstitial_rewarded3, and the caller's listener must be set before any callback
        // fires.
        if (adMobNativeInterstitialRewarded3 == null) {
            adMobNativeInterstitialRewarded3 =
                    activityInstance.findViewById(R.id.native_interstitial_rewarded3);

            adMobNativeInterstitialRewarded3.setAdMobNativeFullScreenInterface(new AdMobNativeInterstitialRewarded3.AdMobNativeFullScreenInterface() {
                @Override
                public void onInterstitialLoaded() {
                    Log.e("interstitialRewarded123","native int loaded: ");
                    isLoading = false;
                    // Success reaches the owner as InterstitialLoaded rather than OnNativeLoaded.
                    interstitialHelperInterface.InterstitialLoaded();
                }
                @Override
                public void onInterstitialFailedToLoad() {
                    // The failure callback runs before isLoading is cleared, so isLoading() still
                    // returns true inside it.
                    interstitialHelperInterface.OnNativeLoadedFailed();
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
        adMobNativeInterstitialRewarded3.LoadNativeAd(activityInstance, "YOUR_REWARDED_AD_UNIT_ID_3");

    }


    // Unlike the other helpers, does not start a new load when no ad is ready.
    private boolean CustomNativeInterstitialReadyAnPlayed() {

        if (adMobNativeInterstitialRewarded3 != null && adMobNativeInterstitialRewarded3.isNativeAdLoaded()) {

            adMobNativeInterstitialRewarded3.ShowInterstitial();
            return true;

        } else {
            return false;
        }


    }

    /**
     * Returns true after closing a visible ad so the activity can consume the back press.
     */
    public boolean onBackPressed() {


        if (adMobNativeInterstitialRewarded3 != null && adMobNativeInterstitialRewarded3.isVisible()) {

            adMobNativeInterstitialRewarded3.CloseInterstititial();
            return true;
        }


        return false;
    }

}
