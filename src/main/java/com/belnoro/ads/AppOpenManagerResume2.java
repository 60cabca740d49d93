/*
 * Keeps one app-open ad from AD_UNIT_ID2 ready and shows it over the activity most recently
 * started or resumed. fetchAd requests an ad only while none is held and reports success or
 * failure to the listener. showAdIfAvailable either shows the held ad and returns true, or
 * triggers a fetch and returns false. Dismissal or a failed show drops the ad and fetches a
 * replacement. isShowingAd is an instance field, so each manager tracks only its own ad on screen,
 * and the process lifecycle ON_START handler only logs.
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

public class AppOpenManagerResume2 implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Ad unit used by every load from this class.
     */
    private static final String AD_UNIT_ID2 = "ca-app-pub-0000000000000000/0000000002";

    private static final String LOG_TAG = "AppOpenManager";
    /**
     * The single held ad; isAdAvailable is true exactly while it is non-null.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * An Activity, passed as the context to AppOpenAd.load.
     */
    private final Activity myApplication;
    /**
     * Updated on each start and resume; null until one of those callbacks arrives.
     */
    private Activity currentActivity;
    /**
     * Per instance, so two managers do not block each other's shows.
     */
    private boolean isShowingAd = false;

    private AppOpenAdOnLoadListener appOpenAdOnLoadListener;

    public AppOpenManagerResume2(Activity myApplication, AppOpenAdOnLoadListener appOpenAdOnLoadListener) {
        this.myApplication = myApplication;
        this.appOpenAdOnLoadListener = appOpenAdOnLoadListener;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


    public boolean showAdIfAvailable() {
        // Both conditions must hold; otherwise the else branch turns the call into a load request.
        if (!isShowingAd && isAdAvailable()) {

            Log.e("AdsTest453", "Will show ad.   resume");

            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dropping the ad before fetchAd is required, since fetchAd returns early
                    // while an ad is held.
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
                    // The flag is raised on the SDK's shown event, not at the show call.
                    isShowingAd = true;
                }
            };

            // Attached before show so that the dismiss and failure events are delivered.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
            return true;

        } else {
            Log.e("AdsTest453", "On test.");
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
        // While an ad is held no request is sent, so repeated calls keep the same ad.
        if (isAdAvailable()) {
            return;
        }
        Log.e("AdsLoaded123", "start2");

        // A fresh callback per load: success stores the ad and notifies the listener, while
        // failure notifies it and leaves appOpenAd null for a later retry.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        appOpenAdOnLoadListener.onAdLoaded();
                        Log.e("loadAds", "onResume2  -  onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // The listener must be non-null, as both outcomes call it.
                        appOpenAdOnLoadListener.onAdLoadedFailed();
                        Log.e("loadAds", "onResume2  -  onAdFailedToLoad");
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(myApplication, AD_UNIT_ID2, request, loadCallback);
        Log.e("AdsLoaded123", "end");
    }


    /**
     * A default AdRequest with no extras.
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
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }


}
