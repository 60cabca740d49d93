/*
 * Loads one app-open ad into appOpenAd and shows it over the activity last reported as started or
 * resumed. fetchAd starts a load unless an ad is already held, storing the result and telling the
 * listener either way. showAdIfAvailable shows the held ad, or, if none is held or one is on
 * screen, starts a fetch and returns false. After a shown ad is dismissed or fails to show, the ad
 * is dropped and a new fetch begins, so a later call can find a fresh ad once loading completes.
 * The constructor registers with the process lifecycle, whose ON_START handler here only logs.
 */
package com.belnoro.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManagerResume implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Ad unit passed to every load made by this class.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";

    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Non-null exactly when an ad is ready; isAdAvailable reads only this field.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Holds an Activity and is used as the context for every AppOpenAd.load call.
     */
    private final Activity myApplication;
    /**
     * Set on every start and resume callback, so it is null until the first such callback arrives.
     */
    private Activity currentActivity;
    /**
     * Static, so an ad on screen from any instance of this class blocks showAdIfAvailable on all
     * of them.
     */
    private static boolean isShowingAd = false;

    private AppOpenAdOnLoadListener appOpenAdOnLoadListener;

    public AppOpenManagerResume(Activity myApplication, AppOpenAdOnLoadListener appOpenAdOnLoadListener) {
        this.myApplication = myApplication;
        this.appOpenAdOnLoadListener = appOpenAdOnLoadListener;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    public boolean showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {

            Log.e("AdsTest453", "Will show ad.   resume");

            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clearing the ad first makes isAdAvailable false; otherwise fetchAd would
                    // return without loading a replacement.
                    appOpenAd = null;
                    isShowingAd = false;
                    fetchAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    isShowingAd = false;
                    fetchAd();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Set only when the SDK reports the ad on screen, not when show is called.
                    isShowingAd = true;
                }
            };

            // The callback must be attached before show so that dismissal and show failures reach
            // it.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
            return true;

        } else {
            Log.e("AdsTest453", "On test.");
            // A call with nothing to show doubles as a load request, so callers can try showing
            // again later.
            fetchAd();
            return false;
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.e("TestNewAds123", "onStart");
    }


    public void fetchAd() {
        Log.e("AdsLoaded123", "start");
        // A held ad is kept as is, and no new request is made until it is shown and cleared.
        if (isAdAvailable()) {
            return;
        }
        Log.e("AdsLoaded123", "start2");

        // A new callback is made per load. On success the ad is stored and the listener told; on
        // failure appOpenAd stays null, so the next fetchAd or showAdIfAvailable call tries again.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        // appOpenAdOnLoadListener must be non-null, since it hears each load
                        // outcome.
                        appOpenAdOnLoadListener.onAdLoaded();
                        Log.e("loadAds", "onResume  -  onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        appOpenAdOnLoadListener.onAdLoadedFailed();
                        Log.e("loadAds", "onResume  -  onAdFailedToLoad");
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(myApplication, AD_UNIT_ID, request, loadCallback);
        Log.e("AdsLoaded123", "end");
    }


    /**
     * A default request with no extras or targeting.
     */
    private AdRequest getAdRequest() {
        AdRequest build = new AdRequest.Builder().build();
        return build;
    }


    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;


    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the current activity is destroyed.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }


}
