/*
 * Controls a second full-screen native ad view, found under its own layout id, so that it can be
 * preloaded, shown when ready and dismissed. The activity and ad unit id are stored at
 * construction. The first LoadAllInterstititalsOnStart call, or a CallInterstitial that finds no
 * loaded ad, looks up the view, attaches a listener and requests an ad. That listener clears
 * isLoading on a result and forwards loaded, failed, opened and closed events to the caller's
 * InterstitialHelperInterface.
 */
package com.belnoro.ads;

import android.app.Activity;
import android.util.Log;

import com.belnoro.ringtones.R;

public class InterstitialHelperNativeAdOnly2 {


    public Activity activityInstance;
    AdMobNativeFullScreenInterstitial2 adMobNativeFullScreenInterstitial;

    /**
     * Goes true when a request is sent and false when the view answers with loaded or failed.
     * Loads start without consulting it, so a caller avoids duplicate requests by checking
     * isLoading() itself.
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


    public InterstitialHelperNativeAdOnly2(Activity activity, String ad_id) {
        this.activityInstance = activity;

        this.ad_id = ad_id;
    }


    /**
     * Needs an earlier load, because the view field stays null until
     * loadNativeFullScreenInterstitial assigns it.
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
     * Shows the ad and returns true if one is loaded. If none is loaded, it starts another load
     * and returns false, so the caller should proceed without an ad.
     */
    public boolean CallInterstitial(Activity activity, String from) {
        if (CustomNativeInterstitialReadyAnPlayed()) return true;

        return false;
    }


    private void loadNativeFullScreenInterstitial() {
        if (activityInstance == null) return;
        // The view is resolved and wired only on the first load, and later loads reuse it. The
        // layout must include native_fullscreen_interstitial2, or the null from findViewById fails
        // on the next call.
        if (adMobNativeFullScreenInterstitial == null) {
            adMobNativeFullScreenInterstitial = activityInstance.findViewById(R.id.native_fullscreen_interstitial2);

            adMobNativeFullScreenInterstitial.setAdMobNativeFullScreenInterface(new AdMobNativeFullScreenInterstitial2.AdMobNativeFullScreenInterface() {
                @Override
                public void onInterstitialLoaded() {
                    Log.e("interstitialTest123","native int loaded: ");
                    isLoading = false;
                    // Requires setInterstitialHelperInterface to have been called before a load
                    // completes, since there is no null check here.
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
     * Closing a visible ad returns true so the activity can swallow the back press. Otherwise it
     * returns false.
     */
    public boolean onBackPressed() {


        if (adMobNativeFullScreenInterstitial != null && adMobNativeFullScreenInterstitial.isVisible()) {

            adMobNativeFullScreenInterstitial.CloseInterstititial();
            return true;
        }


        return false;
    }

}
