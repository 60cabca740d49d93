/*
 * Loads and shows AppLovin MAX interstitial, rewarded and native-banner ads for one activity
 * through a single lazily created instance. createAppLovinAds stores the activity, the callback
 * interface and four overlay views, starts loading every slot, and subscribes to connectionFlag so
 * that a later true value reloads everything. The instance is itself the listener for interstitial
 * and rewarded objects and tells slots apart by comparing the ad unit id with its stored id
 * strings. Each native loader instead gets its own anonymous listener that sets a per-slot loaded
 * flag. The show methods try slots in a fixed order and stop at the first one that is ready, and
 * they rely on createAppLovinAds having run first.
 */
package com.belnoro.ads.applovinmax;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.belnoro.ads.AdManager;
import com.belnoro.ringtones.R;

import java.util.Map;

/**
 * Implementing the listener interfaces lets one object be registered on every interstitial and
 * rewarded ad, so both kinds report to the same onAdLoaded, onAdHidden and onAdLoadFailed methods.
 * Rewarded events therefore also reset or increment retryAttempt, even though they match none of
 * the interstitial id branches.
 */
public class AppLovinAdManager implements MaxAdListener, MaxAdViewAdListener,
        MaxRewardedAdListener, MaxAdRevenueListener {

    //region VARIABLES ###########################################################################

    private static AppLovinAdManager singleton;

    // LOCAL CONTEXT
    private Activity mActivity;

    // ADS OBJECTS
    private FrameLayout native_bottom_banner;

    /**
     * Shown together with native_bottom_banner when a native banner is placed, and hidden by
     * hideBanner.
     */
    private LinearLayout bannerBottomDiv;
    /**
     * Made visible while an interstitial is on screen (onAdDisplayed) and hidden again when it
     * closes (onAdHidden).
     */
    private ConstraintLayout darkBackground;
    /**
     * Covers the screen for 3500 ms from showLoadingAd, starting 2000 ms before an interstitial's
     * showAd call.
     */
    private ConstraintLayout black_screen_ad;

    //INTERFACE
    private AppLovinMaxInterface iAppLovinAds;


    // AppLovin
    private MaxInterstitialAd interstitialAd, interstitialAd2, interstitialAd3, interstitialAd4;
    int latestInterstitialError;
    int latestInterstitialError2;
    int latestInterstitialError3;
    int latestInterstitialError4;

    /**
     * Only rewardedAd and rewardedAd2 are assigned in loadAllAds, and only those two are tried by
     * showVideoRewarded and haveAppLovinVideo.
     */
    private MaxRewardedAd rewardedAd, rewardedAd2, rewardedAd3, rewardedAd4;

    /**
     * Per native slot: the loader that fetches the ad, the last MaxAd it produced, and the view
     * that the ad renders into and that showNativeBanner* adds to the container.
     */
    private MaxNativeAdLoader nativeAdLoaderBanner, nativeAdLoaderBanner2, nativeAdLoaderBanner3, nativeAdLoaderBanner4;
    /**
     * Kept so that the previous ad can be destroyed through the loader when a newer one arrives
     * for the same slot.
     */
    private MaxAd nativeAd, nativeAd2, nativeAd3, nativeAd4;
    private MaxNativeAdView nativeAdViewBanner, nativeAdViewBanner2, nativeAdViewBanner3, nativeAdViewBanner4;
    /**
     * Shared by all native slots: a failure in any slot increments it, and a retry is scheduled
     * only while it is below 4. Failures 1 to 3 each schedule one retry and the fourth schedules
     * none, so at most three native retries happen across all slots in this class.
     */
    private int retryAttemptNative = 0;

    boolean analyticsSent = false;

    /**
     * Interstitial retry counter. Any onAdLoaded, including a rewarded one, resets it to 0, and
     * onAdLoadFailed schedules a reload only while it is below 7.
     */
    private int retryAttempt;

    /**
     * Compared with MaxAd.getAdUnitId() in the callbacks to find which interstitial slot fired.
     * Each must equal the string passed to the matching MaxInterstitialAd constructor, or none of
     * that slot's branches will run.
     */
    String interstitial1 = "YOUR_INTERSTITIAL_AD_UNIT_ID_1";
    String interstitial2 = "YOUR_INTERSTITIAL_AD_UNIT_ID_2";
    String interstitial3 = "YOUR_INTERSTITIAL_AD_UNIT_ID_3";

    /**
     * Passed to MaxRewardedAd.getInstance in loadAllAds.
     */
    String rewardedVideo1 = "YOUR_REWARDED_AD_UNIT_ID";
    String rewardedVideo2 = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Lets the connection observer ignore its first delivery. LiveData hands an already-set value
     * to a new observer right away, which would otherwise reload ads that createAppLovinAds has
     * just started loading.
     */
    boolean firstInit = true;

    /**
     * Set true in onAdLoaded and false in onAdLoadFailed. The delayed retry reads them when it
     * runs so that it reloads only the slots that are still not loaded.
     */
    private boolean isAppLovinIntLoaded = false, isAppLovinIntLoaded2 = false,
            isAppLovinIntLoaded3 = false, isAppLovinIntLoaded4 = false;

    //BANNER MANAGE ------------------------------------------------------------------

    boolean isNativeBannerLoaded = false;
    /**
     * Cleared when a slot's view and loader are rebuilt and set by that slot's listener on load.
     * showNativeBanner* checks them before adding a view.
     */
    boolean isNativeBannerLoaded2 = false;
    boolean isNativeBannerLoaded3 = false;
    boolean isNativeBannerLoaded4 = false;

    //VIDEO REWARDED
    private boolean appLovinRewarded1 = false, appLovinRewarded2 = false,
            appLovinRewarded3 = false, appLovinRewarded4 = false;
    /**
     * Static, so its observers outlive any one activity reference. It is only observed here:
     * refresh reloads all ads when it later changes to true.
     */
    public static MutableLiveData<Boolean> connectionFlag = new MutableLiveData<>();

    //endregion =================================================================================================================================

    //region OVERRIDDEN FUNCTIONS & CALLBACKS ####################################################

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // The counter resets on any successful load, whichever slot or ad type reported it.
        retryAttempt = 0;
        // Separate if statements rather than else-if. With distinct id strings, at most one branch
        // matches a given ad.
        if (interstitial1.equals(ad.getAdUnitId())) {
            isAppLovinIntLoaded = true;
            Loge("onAdLoaded: AppLovinInterstitial");
            Loge("eCPM: " + ad.getRevenue());
        }

        if (interstitial2.equals(ad.getAdUnitId())) {
            isAppLovinIntLoaded2 = true;
            Loge("onAdLoaded: AppLovinInterstitial2");
            Loge("eCPM2: " + ad.getRevenue());
        }
        // Guards the equals call against a null third id.
        if (interstitial3 != null) {
            if (interstitial3.equals(ad.getAdUnitId())) {
                isAppLovinIntLoaded3 = true;
                Loge("onAdLoaded: AppLovinInterstitial3");
                Loge("eCPM3: " + ad.getRevenue());
            }
        }
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        // The overlay change is posted through runOnUiThread so that it runs on the main thread
        // whichever thread delivers the callback. The interface call is made directly.
        if (interstitial1.equals(ad.getAdUnitId())) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    darkBackground.setVisibility(View.VISIBLE);
                }
            });
            iAppLovinAds.nativeInterstitialOpen();
        }
        if (interstitial2.equals(ad.getAdUnitId())) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    darkBackground.setVisibility(View.VISIBLE);
                }
            });
            iAppLovinAds.nativeInterstitialOpen();
        }
        // Slot 3 is matched only once its object exists, because loadAllInterstitials creates
        // interstitialAd3 after starting loads for slots 1 and 2.
        if ((interstitialAd3 != null) && (interstitial3.equals(ad.getAdUnitId()))) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    darkBackground.setVisibility(View.VISIBLE);
                }
            });
            iAppLovinAds.nativeInterstitialOpen();
        }
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // On close, the time is stored in AdManager.lasttime, the overlay is hidden, the interface
        // is told, and the same slot starts loading a new ad so it can be shown again.
        if (interstitial1.equals(ad.getAdUnitId())) {
            AdManager.lasttime = System.currentTimeMillis();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    darkBackground.setVisibility(View.GONE);
                }
            });
            iAppLovinAds.nativeInterstitialClose();
            loadAppLovinInterstitial();
        }
        if (interstitial2.equals(ad.getAdUnitId())) {
            AdManager.lasttime = System.currentTimeMillis();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    darkBackground.setVisibility(View.GONE);
                }
            });
            iAppLovinAds.nativeInterstitialClose();
            loadAppLovinInterstitial2();
        }
        if ((interstitialAd3 != null) && (interstitial3.equals(ad.getAdUnitId()))) {
            AdManager.lasttime = System.currentTimeMillis();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    darkBackground.setVisibility(View.GONE);
                }
            });
            iAppLovinAds.nativeInterstitialClose();
            loadAppLovinInterstitial3();
        }
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // One counter is shared by every slot and by rewarded failures. For example, the sixth
        // failure in a row still schedules a retry (6 < 7), while the seventh does not.
        retryAttempt++;
        if (interstitial1.equals(adUnitId)) {
            isAppLovinIntLoaded = false;
            Loge("onAdLoadFailed: AppLovinInterstitial1");
        }

        if (interstitial2.equals(adUnitId)) {
            isAppLovinIntLoaded2 = false;
            Loge("onAdLoadFailed: AppLovinInterstitial2");
        }
        if ((interstitialAd3 != null) && (interstitial3.equals(adUnitId))) {
            isAppLovinIntLoaded3 = false;
            Loge("onAdLoadFailed: AppLovinInterstitial3");
        }
        // Each qualifying failure posts its own delayed runnable, so several failures in a row
        // queue several reload rounds. Each round re-checks the loaded flags when it runs and
        // skips slots that loaded in the meantime.
        if (retryAttempt < 7) {

            // The no-argument Handler binds to the looper of the thread delivering this callback,
            // and it is that thread that runs the reload after 60000 ms.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!isAppLovinIntLoaded) {
                        loadAppLovinInterstitial();
                    }

                    if (!isAppLovinIntLoaded2) {
                        loadAppLovinInterstitial2();
                    }

                    if (!isAppLovinIntLoaded3) {
                        loadAppLovinInterstitial3();
                    }

                }
            }, 60000L);
        }
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // A slot whose display failed starts a new load. Its loaded flag is left as it was, and
        // the next showInterstitial call checks isReady anyway.
        if (interstitial1.equals(ad.getAdUnitId())) {
            loadAppLovinInterstitial();
        }
        if (interstitial2.equals(ad.getAdUnitId())) {
            loadAppLovinInterstitial2();
        }

        if ((interstitialAd3 != null) && (interstitial3.equals(ad.getAdUnitId()))) {
            loadAppLovinInterstitial3();
        }
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        // Fires for whichever rewarded slot granted the reward. The interface is not told which
        // one it was.
        iAppLovinAds.videoRewarded();
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
    }

    //endregion =================================================================================================================================

    //region SINGLETON ###########################################################################
    public static AppLovinAdManager getInstance() {
        // Creates the instance on the first call and returns the same one afterwards. The check
        // and the assignment are done without any locking.
        if (singleton == null) {
            singleton = new AppLovinAdManager();
        }
        return singleton;
    }

    //endregion SINGLETON ========================================================================

    //region AD MANAGER INITIALIZATION FUNCTIONS
    //==============================================================================================
    public void createAppLovinAds(Activity activity, AppLovinMaxInterface iApplovinToPass) {
        // Each call replaces the stored activity and callback, and also runs refresh, which
        // registers another observer on connectionFlag.
        mActivity = activity;
        iAppLovinAds = iApplovinToPass;

        // These four views must exist in the activity's current layout, because the overlay,
        // banner and hide methods dereference them later.
        native_bottom_banner = activity.findViewById(R.id.native_bottom_banner);
        bannerBottomDiv = mActivity.findViewById(R.id.banner_bottom_div);
        darkBackground = mActivity.findViewById(R.id.dark_background);
        black_screen_ad = mActivity.findViewById(R.id.black_ad);

        // AdTypes to Load
        loadAllAds();
        // refresh runs after the initial loads. The observer's first delivery only clears
        // firstInit, so it does not repeat the loads started here.
        refresh();
    }

    //==============================================================================================

    //region INTERSTITIALS INITIALIZATION FUNCTIONS
    //==============================================================================================
    private void loadAllInterstitials() {
        // Old interstitial objects are destroyed before being replaced, since this method runs
        // again on every reconnect through loadAllAds.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.destroy();
        }
        if (interstitialAd3 != null) {
            interstitialAd3.destroy();
        }
        // The ids given here have to equal interstitial1 and interstitial2 for the callbacks to
        // recognise these ads.
        interstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID_1", mActivity);
        interstitialAd2 = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID_2", mActivity);

        // The load methods attach this instance as listener before calling loadAd, so the load
        // results reach onAdLoaded or onAdLoadFailed.
        loadAppLovinInterstitial();
        loadAppLovinInterstitial2();

        // Slot 3 must be constructed before loadAppLovinInterstitial3, which dereferences it.
        interstitialAd3 = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID_3", mActivity);
        loadAppLovinInterstitial3();
    }

    //==============================================================================================


    private void loadAllAds() {

        // Each call builds new interstitial objects and native loaders, replacing the references
        // held before, and loads rewarded units 1 and 2, the ones showVideoRewarded tries. It runs
        // once at creation and again on every reconnect.
        loadAllInterstitials();
        // getInstance is called again on every reconnect, and the load methods below then
        // re-attach the listeners and start a new load.
        rewardedAd = MaxRewardedAd.getInstance(rewardedVideo1, mActivity);
        rewardedAd2 = MaxRewardedAd.getInstance(rewardedVideo2, mActivity);
        loadAppLovinRewarded();
        loadAppLovinRewarded2();
        loadAppLovinNativeBanner();
        loadAppLovinNativeBanner2();
        loadAppLovinNativeBanner3();
    }

    // Reloads all ads whenever the connection comes back after the first notification
    private void refresh() {
        // LiveData.observe must be called on the main thread, hence the post. The cast requires
        // the activity to be a LifecycleOwner, and the observer is tied to that lifecycle.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectionFlag.observe((LifecycleOwner) mActivity, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        // Trace: the first delivery, whatever its value, only sets firstInit to
                        // false. A later true reloads every ad. A later false does nothing.
                        if (aBoolean == true && firstInit == false) {
                            loadAllAds();
                            Log.e("Internet_Check", "Connection onChanged: " + aBoolean);
                        }
                        firstInit = false;
                    }
                });
            }
        });
    }

    /**
     * The cover stays up for 3500 ms. The show methods call showAd 2000 ms after calling this, so
     * the cover is visible 2 s before showAd and drops 1.5 s after it.
     */
    private void showLoadingAd(Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                black_screen_ad.setVisibility(View.VISIBLE);
            }
        });

        // A main-looper Handler runs the delayed hide on the main thread, where runOnUiThread
        // executes its runnable at once.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        black_screen_ad.setVisibility(View.GONE);
                    }
                });
            }
        }, 3500);
    }

    //region INTERSTITIAL 1 LOADER
    //==============================================================================================
    private void loadAppLovinInterstitial() {
        // Listeners are attached on every call before loadAd, so a reload after onAdHidden or a
        // failure still reports to this instance.
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);
        interstitialAd.loadAd();
    }

    /**
     * Readiness is checked at call time, but showAd runs 2000 ms later on the main looper. A true
     * result means a show was scheduled, not that the ad has already appeared.
     */
    private boolean showAppLovinInt() {
        if (!interstitialAd.isReady()) {
            return false;
        }
        // showLoadingAd posts its own work to the UI thread. Here it is wrapped once more because
        // the caller may be on any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingAd(mActivity);
            }
        });
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.showAd();
            }
        }, 2000);
        return true;
    }


    //==============================================================================================

    //region INTERSTITIAL 2 LOADER
    //==============================================================================================
    private void loadAppLovinInterstitial2() {
        interstitialAd2.setListener(this);
        interstitialAd2.setRevenueListener(this);
        interstitialAd2.loadAd();
    }

    /**
     * Same check, cover and 2000 ms delayed show as showAppLovinInt, applied to slot 2.
     */
    private boolean showAppLovinInt2() {
        if (!interstitialAd2.isReady()) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingAd(mActivity);
            }
        });
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd2.showAd();
            }
        }, 2000);
        return true;
    }

    //==============================================================================================

    //region INTERSTITIAL 3 LOADER
    //==============================================================================================
    private void loadAppLovinInterstitial3() {
        interstitialAd3.setListener(this);
        interstitialAd3.setRevenueListener(this);
        interstitialAd3.loadAd();
    }

    /**
     * Same flow as showAppLovinInt, applied to slot 3.
     */
    private boolean showAppLovinInt3() {
        if (!interstitialAd3.isReady()) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingAd(mActivity);
            }
        });
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd3.showAd();
            }
        }, 2000);
        return true;
    }

    //==============================================================================================

    //region INTERSTITIAL 4 LOADER
    //==============================================================================================
    private void loadAppLovinInterstitial4() {
        interstitialAd4.setListener(this);
        interstitialAd4.setRevenueListener(this);
        interstitialAd4.loadAd();
    }

    /**
     * Same flow as showAppLovinInt, applied to slot 4.
     */
    private boolean showAppLovinInt4() {
        if (!interstitialAd4.isReady()) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingAd(mActivity);
            }
        });
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd4.showAd();
            }
        }, 2000);
        return true;
    }

    //==============================================================================================

//==================================  -- SHOWS --  =============================================
//endregion =================================================================================================================================

    //region METHODS USED IN ADS
    //==============================================================================================

    // EXTERNAL CALLABLE
    public boolean haveAppLovinIntestitial() {
        // Returns false until all three interstitial objects exist, which means before
        // createAppLovinAds has run. Any Throwable from isReady also yields false.
        try {
            if ((interstitialAd != null) && (interstitialAd2 != null) && ((interstitialAd3 != null))) {
                // True when at least one of the three slots that showInterstitialWithPercentage
                // tries is ready.
                return interstitialAd.isReady() || (interstitialAd2.isReady() || (interstitialAd3.isReady()));
            } else {
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    public void showInterstitial(boolean forced) {
        // forced skips AdManager.adsTimer(). Because of short-circuit evaluation, the timer is
        // consulted only when forced is false.
        if (forced == true || AdManager.adsTimer()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInterstitialWithPercentage();

                }
            });

        }
    }

    /**
     * Tries slots 1, 2 and 3 in order and stops at the first one that schedules a show. For
     * example, if slot 1 is not ready and slot 2 is, slot 2 shows and slot 3 is never checked. If
     * none are ready, nothing happens and no reload is started here.
     */
    private void showInterstitialWithPercentage() {
        if (showAppLovinInt()) {
            Loge("int 1 show");
        } else if (showAppLovinInt2()) {
            Loge("int 2 show");
        } else if (showAppLovinInt3()) {
            Loge("int 3 show");
        }
    }

    //============================================================================================== endregion

    //region BANNERS INITIALIZATION FUNCTIONS
    //==============================================================================================

    // BANNER 1 LOADER
    private void loadAppLovinNativeBanner() {
        // Any Throwable while building the binder, view or loader is logged, and the slot stays
        // unloaded.
        try {
            // The binder maps the layout's view ids to native asset fields. Every slot uses the
            // same layout, each with its own view instance.
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setIconImageViewId(R.id.icon_image_view)
                    .setCallToActionButtonId(R.id.cta_button)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .build();

            // The previous loader is destroyed before being replaced, and the flag is cleared
            // first, so showNativeBanner will not place a view that has not been filled again.
            if (nativeAdLoaderBanner != null) {
                nativeAdLoaderBanner.destroy();
            }
            isNativeBannerLoaded = false;
            // The loaded ad renders into this view, and this is the view that showNativeBanner
            // later attaches to native_bottom_banner.
            nativeAdViewBanner = new MaxNativeAdView(binder, mActivity);
            nativeAdLoaderBanner = new MaxNativeAdLoader("YOUR_NATIVE_AD_UNIT_ID_1", mActivity);
            nativeAdLoaderBanner.loadAd(nativeAdViewBanner);

            nativeAdLoaderBanner.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner");
                    // Once set, the flag stays true until this slot's view and loader are
                    // rebuilt. Expiry does not clear it.
                    isNativeBannerLoaded = true;

                    // Clean up any pre-existing native ad to prevent memory leaks.
                    if (nativeAd != null) {
                        // Destroys the previous ad through the current loader before keeping the
                        // new one, so only the latest ad per slot is held.
                        nativeAdLoaderBanner.destroy(nativeAd);
                    }
                    // Save ad for cleanup.
                    nativeAd = ad;
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    // Increments the counter shared with the other native slots, so failures in
                    // slot 2 or 3 also use up slot 1's retries.
                    retryAttemptNative++;
                    Loge("onNativeAdLoadFailed: Native Banner" + retryAttemptNative);
                    if (retryAttemptNative < 4) {
                        // After 60000 ms the whole slot is rebuilt with a new view and loader, not
                        // just reloaded. The handler is bound to the callback thread's looper.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadAppLovinNativeBanner();
                            }
                        }, 60000L);
                    }
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {

                }
            });
        } catch (Throwable t) {
            Loge("throwable Native Banner");
        }
    }

    // BANNER 2 LOADER
    private void loadAppLovinNativeBanner2() {
        // Same build, destroy and load sequence as loadAppLovinNativeBanner, for slot 2 with its
        // own loader, view, flag and saved ad.
        try {
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setIconImageViewId(R.id.icon_image_view)
                    .setCallToActionButtonId(R.id.cta_button)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .build();
            if (nativeAdLoaderBanner2 != null) {
                nativeAdLoaderBanner2.destroy();
            }
            isNativeBannerLoaded2 = false;
            nativeAdViewBanner2 = new MaxNativeAdView(binder, mActivity);
            nativeAdLoaderBanner2 = new MaxNativeAdLoader("YOUR_NATIVE_AD_UNIT_ID_2", mActivity);
            nativeAdLoaderBanner2.loadAd(nativeAdViewBanner2);

            nativeAdLoaderBanner2.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner 2");
                    isNativeBannerLoaded2 = true;

                    // Clean up any pre-existing native ad to prevent memory leaks.
                    if (nativeAd2 != null) {
                        nativeAdLoaderBanner2.destroy(nativeAd2);
                    }

                    // Save ad for cleanup.
                    nativeAd2 = ad;
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    retryAttemptNative++;
                    Loge("onNativeAdLoadFailed: Native Banner 2" + retryAttemptNative);
                    if (retryAttemptNative < 4) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadAppLovinNativeBanner2();
                            }
                        }, 60000L);
                    }
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {

                }
            });
        } catch (Throwable t) {
            Loge("throwable Native Banner 2");
        }
    }

    // BANNER 3 LOADER
    private void loadAppLovinNativeBanner3() {
        // Same sequence as loadAppLovinNativeBanner, for slot 3.
        try {
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setIconImageViewId(R.id.icon_image_view)
                    .setCallToActionButtonId(R.id.cta_button)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .build();

            if (nativeAdLoaderBanner3 != null) {
                nativeAdLoaderBanner3.destroy();
            }
            isNativeBannerLoaded3 = false;
            nativeAdViewBanner3 = new MaxNativeAdView(binder, mActivity);
            nativeAdLoaderBanner3 = new MaxNativeAdLoader("YOUR_NATIVE_AD_UNIT_ID_3", mActivity);
            nativeAdLoaderBanner3.loadAd(nativeAdViewBanner3);

            nativeAdLoaderBanner3.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner 2");
                    isNativeBannerLoaded3 = true;
                    if (nativeAd3 != null) {
                        nativeAdLoaderBanner3.destroy(nativeAd3);
                    }

                    // Save ad for cleanup.
                    nativeAd3 = ad;
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    retryAttemptNative++;
                    Loge("onNativeAdLoadFailed: Native Banner 3" + retryAttemptNative);
                    if (retryAttemptNative < 4) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadAppLovinNativeBanner3();
                            }
                        }, 60000L);
                    }
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {

                }
            });
        } catch (Throwable t) {
            Loge("throwable Native Banner 3");
        }
    }

    // BANNER 4 LOADER
    private void loadAppLovinNativeBanner4() {
        // Builds slot 4 with its own view, loader and listener, following the same pattern as the
        // other native slots.
        try {
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_banner)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setIconImageViewId(R.id.icon_image_view)
                    .setCallToActionButtonId(R.id.cta_button)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .build();

            nativeAdViewBanner4 = new MaxNativeAdView(binder, mActivity);
            nativeAdLoaderBanner4 = new MaxNativeAdLoader("xxx", mActivity);
            nativeAdLoaderBanner4.loadAd(nativeAdViewBanner4);

            nativeAdLoaderBanner4.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    Loge("onNativeAdLoaded: Native Banner 2");
                    isNativeBannerLoaded4 = true;
                    if (nativeAd4 != null) {
                        nativeAdLoaderBanner4.destroy(nativeAd4);
                    }

                    // Save ad for cleanup.
                    nativeAd4 = ad;
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    retryAttemptNative++;
                    Loge("onNativeAdLoadFailed: Native Banner 3" + retryAttemptNative);
                    if (retryAttemptNative < 4) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                loadAppLovinNativeBanner4();
                            }
                        }, 60000L);
                    }
                }

                @Override
                public void onNativeAdClicked(final MaxAd ad) {
                }

                @Override
                public void onNativeAdExpired(final MaxAd ad) {

                }
            });
        } catch (Throwable t) {
            Loge("throwable Native Banner 4");
        }
    }

    //==============================================================================================

    //region BANNER HIDE
    //==============================================================================================
    public void hideBanner() {
        // Removing the views detaches the banner from the container but leaves the loaded flags
        // and views untouched, so showBanner can re-add the same view later.
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    native_bottom_banner.removeAllViews();
                    native_bottom_banner.setVisibility(View.GONE);
                    bannerBottomDiv.setVisibility(View.GONE);
                }
            });
        } catch (Throwable t) {
            Loge("throwable HideBanner");
        }
    }

    //==============================================================================================

    //region BANNERS SHOW FUNCTIONS
    //==============================================================================================
    public boolean showNativeBanner() {
        // Changes views directly, so it must be called on the main thread. removeAllViews comes
        // before addView because a view that still has a parent makes addView throw. That
        // exception, like any other, is caught here and returns false.
        try {
            if (!isNativeBannerLoaded) {
                return false;
            }
            native_bottom_banner.setVisibility(View.VISIBLE);
            native_bottom_banner.removeAllViews();
            native_bottom_banner.addView(nativeAdViewBanner);
            bannerBottomDiv.setVisibility(View.VISIBLE);
            return true;
        } catch (Throwable t) {
            Loge("throwable Error Showing Native Banner");
            return false;
        }
    }

    /**
     * Same placement as showNativeBanner, using slot 2's view.
     */
    public boolean showNativeBanner2() {
        try {
            if (!isNativeBannerLoaded2) {
                return false;
            }
            native_bottom_banner.setVisibility(View.VISIBLE);
            native_bottom_banner.removeAllViews();
            native_bottom_banner.addView(nativeAdViewBanner2);

            bannerBottomDiv.setVisibility(View.VISIBLE);
            return true;
        } catch (Throwable t) {
            Loge("throwable Error Showing Native Banner 2");
            return false;
        }
    }

    /**
     * Same placement as showNativeBanner, using slot 3's view.
     */
    public boolean showNativeBanner3() {
        try {
            if (!isNativeBannerLoaded3) {
                return false;
            }
            native_bottom_banner.setVisibility(View.VISIBLE);
            native_bottom_banner.removeAllViews();
            native_bottom_banner.addView(nativeAdViewBanner3);

            bannerBottomDiv.setVisibility(View.VISIBLE);
            return true;
        } catch (Throwable t) {
            Loge("throwable Error Showing Native Banner 3");
            return false;
        }
    }

    /**
     * Places slot 4's view in native_bottom_banner but leaves bannerBottomDiv's visibility
     * unchanged.
     */
    public boolean showNativeBanner4() {
        try {
            if (!isNativeBannerLoaded4) {
                return false;
            }
            native_bottom_banner.setVisibility(View.VISIBLE);
            native_bottom_banner.removeAllViews();
            native_bottom_banner.addView(nativeAdViewBanner4);
            return true;
        } catch (Throwable t) {
            Loge("throwable Error Showing Native Banner 4");
            return false;
        }
    }

    // EXTERNAL CALLABLE
    public void showBanner() {
        // The first loaded slot in the order 1, 2, 3 wins. If none has loaded, the container is
        // left as it is.
        if (showNativeBanner()) {
            Loge("native banner 1");
        } else if (showNativeBanner2()) {
            Loge("native banner 2");
        } else if (showNativeBanner3()) {
            Loge("native banner 3");
        }
    }

    // EXTERNAL CALLABLE
    public boolean haveAppLovinBanner() {
        // Checks the same three slots that showBanner tries.
        return isNativeBannerLoaded || isNativeBannerLoaded2 || (isNativeBannerLoaded3);
    }

    //==============================================================================================

    //region REWARDED VIDEO INITIALIZATION FUNCTIONS
    //==============================================================================================
    private void loadAppLovinRewarded() {
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        rewardedAd.loadAd();
    }

    private void loadAppLovinRewarded2() {
        rewardedAd2.setListener(this);
        rewardedAd2.setRevenueListener(this);
        rewardedAd2.loadAd();
    }

    private void loadAppLovinRewarded3() {
        rewardedAd3.setListener(this);
        rewardedAd3.setRevenueListener(this);
        rewardedAd3.loadAd();
    }

    private void loadAppLovinRewarded4() {
        rewardedAd4.setListener(this);
        rewardedAd4.setRevenueListener(this);
        rewardedAd4.loadAd();
    }

    /**
     * Shows at once, without the loading cover used for interstitials. The catch also turns a null
     * rewardedAd, before createAppLovinAds has run, into false.
     */
    public boolean showAppLovinRewarded() {
        try {
            if (!rewardedAd.isReady()) {
                return false;
            }
            rewardedAd.showAd();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }


    /**
     * Same immediate show as showAppLovinRewarded, for slot 2.
     */
    public boolean showAppLovinRewarded2() {
        try {
            if (!rewardedAd2.isReady()) {
                return false;
            }
            rewardedAd2.showAd();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }


    /**
     * Same immediate show as showAppLovinRewarded, for slot 3.
     */
    public boolean showAppLovinRewarded3() {
        try {
            if (!rewardedAd3.isReady()) {
                return false;
            }
            rewardedAd3.showAd();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }


    /**
     * Same immediate show as showAppLovinRewarded, for slot 4.
     */
    public boolean showAppLovinRewarded4() {
        try {
            if (!rewardedAd4.isReady()) {
                return false;
            }
            rewardedAd4.showAd();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }


    //==============================================================================================

    //region VIDEO REWARDED SHOW FUNCTIONS
    //==============================================================================================
    // EXTERNAL CALLABLE
    public boolean haveAppLovinVideo() {
        try {
            // Both rewarded objects must exist, and at least one of them must be ready. These are
            // the two slots that showVideoRewarded tries.
            if ((rewardedAd != null) && (rewardedAd2 != null)) {
                return rewardedAd.isReady() || (rewardedAd2.isReady());
            } else {
                Loge("rewarded null");
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    public void showVideoRewarded() {
        // Tries slot 1 and then slot 2. When neither is ready the call does nothing and reports
        // nothing to the caller.
        if (showAppLovinRewarded()) {
            Loge("rewarded 1");
        } else if (showAppLovinRewarded2()) {
            Loge("rewarded 2");
        }
    }

    //==============================================================================================
//==================================  -- UTIL --  ==============================================
//endregion =================================================================================================================================

    //region UTILITY
    //==============================================================================================
    private boolean isValidId(String randomString) {
        // Returns true only when the argument differs from every one of the four literals compared
        // here. The comparisons are case-sensitive, and a null argument throws
        // NullPointerException.
        if (!randomString.equals("")) {
            if ((!randomString.equals("x"))) {
                if ((!randomString.equals("XXX"))) {
                    if ((!randomString.equals("xxx"))) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Every log line in this class goes through here at error level under one tag, which makes
     * them easy to filter.
     */
    private void Loge(String s) {
        Log.e("loadAppLovinAds", s);
    }

    /**
     * Has an empty body, so calls with any event name or map have no effect.
     */
    public void callFlurry(String eventName, Map<String, String> logsData) {
    }

    //==============================================================================================
//======================================  -- END --  ===========================================
//endregion =================================================================================================================================
}
