/*
 * Runs a native rewarded full-screen ad view from the activity's layout with its own fixed ad unit
 * id string. The activity is stored at construction, and LoadAllInterstititalsOnStart is the only
 * caller of the load routine: it resolves the view once, attaches a listener and requests an ad.
 * Results, opens and closes flow back through that listener to the caller's
 * InterstitialHelperInterface and reset isLoading. CallInterstitial shows an ad only when one is
 * loaded, and onBackPressed closes it while it is visible.
 */
package com.belnoro.ads;

import android.app.Activity;
import android.util.Log;

import com.belnoro.ringtones.R;

public class InterstitialHelperNativeRewarded2 {


    public Activity activityInstance;
    AdMobNativeInterstitialRewarded adMobNativeInterstitialRewarded;

    /**
     * Raised when a request is sent and lowered by the loaded or failed callback. Loading does not
     * consult it.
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


    public InterstitialHelperNativeRewarded2(Activity activity) {
        this.activityInstance = activity;

        System.currentTimeMillis();
    }


    /**
     * The view field is filled only by the first LoadAllInterstititalsOnStart call, so this must
     * come after that call.
     */
    public void closeNativeAdmob() {
        adMobNativeInterstitialRewarded.CloseInterstititial();
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    public void LoadAllInterstititalsOnStart() {
        loadNativeFullScreenInterstitial();
    }




    /**
     * When no ad is loaded this returns false and queues nothing, so the owner must call
     * LoadAllInterstititalsOnStart again to get another ad.
     */
    public boolean CallInterstitial(Activity activity, String from) {
        if (CustomNativeInterstitialReadyAnPlayed()) return true;

        return false;
    }

    private void loadNativeFullScreenInterstitial() {
        if (activityInstance == null) return;
        // The view is resolved and the listener attached only on the first load. The caller's
        // InterstitialHelperInterface must already be set, because the callbacks call it without a
        // null check.
        if (adMobNativeInterstitialRewarded == null) {
            adMobNativeInterstitialRewarded =
                    activityInstance.findViewById(R.id.native_interstitial_rewarded);

            adMobNativeInterstitialRewarded.setAdMobNativeFullScreenInterface(new AdMobNativeInterstitialRewarded.AdMobNativeFullScreenInterface() {
                @Override
                public void onInterstitialLoaded() {
                    Log.e("interstitialRewarded123","native int loaded: ");
                    isLoading = false;
                    // A successful load is signalled as InterstitialLoaded, not OnNativeLoaded.
                    interstitialHelperInterface.InterstitialLoaded();
                }
                @Override
                public void onInterstitialFailedToLoad() {
                    // The owner's failure callback runs before isLoading is reset, so isLoading()
                    // is still true while it runs.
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
        adMobNativeInterstitialRewarded.LoadNativeAd(activityInstance, "YOUR_REWARDED_AD_UNIT_ID_2");

    }


    // Unlike the other helpers, does not start a new load when no ad is ready.
    private boolean CustomNativeInterstitialReadyAnPlayed() {

        if (adMobNativeInterstitialRewarded != null && adMobNativeInterstitialRewarded.isNativeAdLoaded()) {

            adMobNativeInterstitialRewarded.ShowInterstitial();
            return true;

        } else {
            return false;
        }


    }

    /**
     * True means a visible ad was dismissed and the back press is handled. False hands it back to
     * the activity.
     */
    public boolean onBackPressed() {


        if (adMobNativeInterstitialRewarded != null && adMobNativeInterstitialRewarded.isVisible()) {

            adMobNativeInterstitialRewarded.CloseInterstititial();
            return true;
        }


        return false;
    }

}
