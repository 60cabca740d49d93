package com.belnoro.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.belnoro.ringtones.Global;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;

import java.util.ArrayList;
import java.util.List;

/**
 * The AdMob side of the app's ads, one per process, set up again for each host Activity by
 * createAds: the native full-screen interstitial, the bottom banner, the rewarded native ad (the
 * "video"), the native ads for lists, the app-open and on-resume ads and the exit dialog. It tells
 * the host through IAds when an interstitial opens and closes and when a video earns its reward.
 */
public class AdManager implements AppOpenAdOnLoadListener {

    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000004";
    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000005";
    private static final String NATIVE_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000006";
    // The lists put native ads in three rows (see the adapters' getAdIndex).
    private static final int NUMBER_OF_NATIVE_ADS = 3;
    // Least time between the end of one interstitial and a timed one.
    private static final long INTERSTITIAL_INTERVAL = 60 * 1000;

    /**
     * When the last interstitial closed, this one's or AppLovinAdManager's; adsTimer counts from it.
     */
    public static long lasttime = 0;

    private static AdManager singleton;

    private Activity mActivity;
    private IAds iAds;
    private InterstitialHelperNativeAdOnly interstitialHelper;
    private InterstitialHelperNativeRewarded videoHelper;
    private boolean videoLoaded = false;
    private NativeOnResumeHelper onResumeHelper;
    private AppOpenManager appOpenManager;
    private ExitDialog exitDialog;
    private AdView banner;
    private boolean bannerLoaded = false;
    private List<NativeAd> nativeAds = new ArrayList<>();

    public static AdManager getInstance() {
        if (singleton == null) {
            singleton = new AdManager();
        }
        return singleton;
    }

    /**
     * True when the last interstitial closed long enough ago for a timed (not forced) one.
     */
    public static boolean adsTimer() {
        return System.currentTimeMillis() - lasttime > INTERSTITIAL_INTERVAL;
    }

    /**
     * Call after setContentView: the helpers look up their views in the host's layout
     * (native_fullscreen_interstitial, native_interstitial_rewarded, native_on_resume, and
     * banner_bottom in banner_bottom_div for the banner).
     */
    public void createAds(Activity activity, IAds iAds) {
        mActivity = activity;
        this.iAds = iAds;

        interstitialHelper = new InterstitialHelperNativeAdOnly(activity, INTERSTITIAL_AD_UNIT_ID);
        interstitialHelper.setInterstitialHelperInterface(new InterstitialHelperNativeAdOnly.InterstitialHelperInterface() {
            @Override
            public void OnNativeLoaded() {
            }

            @Override
            public void OnNativeFailedToLoad() {
            }

            @Override
            public void OnNativeOpened() {
            }

            @Override
            public void ImageUseInterstitialFinished() {
            }

            @Override
            public void InterstitialClosed() {
                lasttime = System.currentTimeMillis();
                AdManager.this.iAds.nativeInterstitialClose();
                interstitialHelper.LoadAllInterstititalsOnStart();
            }
        });
        interstitialHelper.LoadAllInterstititalsOnStart();

        videoLoaded = false;
        videoHelper = new InterstitialHelperNativeRewarded(activity);
        videoHelper.setInterstitialHelperInterface(new InterstitialHelperNativeRewarded.InterstitialHelperInterface() {
            @Override
            public void OnNativeLoaded() {
            }

            @Override
            public void OnNativeLoadedFailed() {
            }

            @Override
            public void InterstitialLoaded() {
                videoLoaded = true;
            }

            @Override
            public void OnNativeOpened() {
            }

            @Override
            public void ImageUseInterstitialFinished() {
            }

            @Override
            public void InterstitialClosed() {
                // Watched to its close: the reward is earned, and the next video loads.
                videoLoaded = false;
                AdManager.this.iAds.videoRewarded();
                videoHelper.LoadAllInterstititalsOnStart();
            }
        });
        videoHelper.LoadAllInterstititalsOnStart();

        onResumeHelper = new NativeOnResumeHelper(activity);
        onResumeHelper.setInterstitialHelperInterface(new NativeOnResumeHelper.InterstitialHelperInterface() {
            @Override
            public void InterstitialLoaded() {
            }

            @Override
            public void OnNativeOpened() {
            }

            @Override
            public void ImageUseInterstitialFinished() {
            }

            @Override
            public void InterstitialClosed() {
                onResumeHelper.LoadAllInterstititalsOnStart();
            }
        });
        onResumeHelper.LoadAllInterstititalsOnStart();

        loadBanner();
        loadNativeAds();
        exitDialog = new ExitDialog(activity);

        // One app-open ad for the process; the first one that loads shows at the app's start.
        if (appOpenManager == null) {
            appOpenManager = new AppOpenManager(activity, this);
            appOpenManager.fetchAd();
        }
    }

    /**
     * Shows the native interstitial when forced or when adsTimer allows, if one is loaded; a miss
     * loads one for the next call.
     */
    public void showInterstitial(boolean forced) {
        if ((forced || adsTimer()) && interstitialHelper.CallInterstitial(mActivity, "interstitial")) {
            iAds.nativeInterstitialOpen();
        }
    }

    /**
     * The app asks for its banner "DOWN" only: it goes into banner_bottom, and banner_bottom_div
     * shows. Nothing shows before the banner has loaded.
     */
    public void showBanner(String position) {
        if (!bannerLoaded) {
            return;
        }
        ViewGroup bannerBottom = mActivity.findViewById(R.id.banner_bottom);
        bannerBottom.removeAllViews();
        bannerBottom.addView(banner);
        mActivity.findViewById(R.id.banner_bottom_div).setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        ((ViewGroup) mActivity.findViewById(R.id.banner_bottom)).removeAllViews();
        mActivity.findViewById(R.id.banner_bottom_div).setVisibility(View.GONE);
    }

    public boolean haveVideo() {
        return videoLoaded;
    }

    public void showVideo() {
        videoHelper.CallInterstitial(mActivity, "video");
    }

    public List<NativeAd> getNativeAdsList() {
        return nativeAds;
    }

    /**
     * Back in the app after it went to the background (InnerRecevier or the exit dialog set
     * Global.onResumeFlag): the app-open ad shows, or else the native on-resume ad.
     */
    public void onResume() {
        banner.resume();
        if (!Global.onResumeFlag) {
            return;
        }
        Global.onResumeFlag = false;
        if (!isSubscribed() && !appOpenManager.showAdIfAvailable()) {
            onResumeHelper.CallInterstitial(mActivity, "onResume");
        }
    }

    public void onPause() {
        banner.pause();
    }

    public boolean haveExitAd() {
        return exitDialog.haveExitAd();
    }

    public void showExitDialog() {
        exitDialog.showExitDialog();
    }

    public void showNoAdExitDialog() {
        exitDialog.showNoAdExit();
    }

    /**
     * The first app-open ad of the process shows as soon as it loads, over the app's start;
     * Global.onCreatedShowed then keeps the start interstitial away.
     */
    @Override
    public void onAdLoaded() {
        if (!Global.onCreatedShowed && !isSubscribed() && appOpenManager.showAdIfAvailable()) {
            Global.onCreatedShowed = true;
        }
    }

    @Override
    public void onAdLoadedFailed() {
    }

    private void loadBanner() {
        bannerLoaded = false;
        if (banner != null) {
            banner.destroy();
        }
        banner = new AdView(mActivity);
        banner.setAdUnitId(BANNER_AD_UNIT_ID);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerLoaded = true;
            }
        });
        banner.loadAd(new AdRequest.Builder().build());
    }

    private void loadNativeAds() {
        nativeAds = new ArrayList<>();
        new AdLoader.Builder(mActivity, NATIVE_AD_UNIT_ID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        nativeAds.add(nativeAd);
                    }
                })
                .build()
                .loadAds(new AdRequest.Builder().build(), NUMBER_OF_NATIVE_ADS);
    }

    // Subscribers see no ads; the host checks its own calls, this covers the ads that
    // AdManager starts itself.
    private boolean isSubscribed() {
        return new StateData(mActivity).isSubscribed();
    }
}
