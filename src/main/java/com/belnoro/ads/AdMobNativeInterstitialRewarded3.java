/*
 * Full-screen native ad overlay: LoadNativeAd builds an AdLoader for the given unit, and when the
 * SDK returns a NativeAd the listener binds its headline, body, call to action, icon and media
 * into the inflated NativeAdView. It then marks the ad loaded and starts a 59-minute timer that
 * clears that flag. ShowInterstitial makes the hidden view visible behind a black cover that
 * absorbs clicks for the first second, and the close button or the SDK's closed callback hides it
 * again. Progress is reported through AdMobNativeFullScreenInterface, which must be set before
 * loading because the callbacks call it without a null check.
 */
package com.belnoro.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.belnoro.ringtones.R;

/**
 * Starts GONE after init and only becomes visible through ShowInterstitial, so a layout can hold
 * it permanently.
 */
public class AdMobNativeInterstitialRewarded3 extends RelativeLayout {

    /**
     * Current ad from the SDK; null before the first load and after destroyAds, which destroys it
     * before dropping the reference.
     */
    private NativeAd nativeUnifiedAd;
    TextView ad_headline;
    TextView ad_body;
    TextView ad_call_to_action;

    ImageView ad_icon;
    MediaView mediaView;

    private NativeAdView native_unified_ad_wrap;

    View ad_content_wrap;
    AdLoader.Builder builder;

    View dialog_x;

    RelativeLayout x_button;


    private Activity activity;

    private String nativeAdID;

    /**
     * True from populateNativeUnifiedAdView until destroyAds or the invalidation runnable clears
     * it; isNativeAdLoaded reports it.
     */
    boolean adLoaded = false;

    private View main_view_wrapper;

    // ad load invalidation
    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Posted by StartInvalidationHandler; it only resets adLoaded and leaves the ad itself in
     * place.
     */
    Runnable runnableForAdmobInvalidation = new AdInvalidationRunnable();
    /**
     * Evaluates to 3,540,000 ms; the int product stays far below Integer.MAX_VALUE before it
     * widens to long.
     */
    long timeForAdmobInvalidation = ((1000 * 60) * 59); //Interstitial expire time - 59min


    public static long interstitialBlockTime = 2000;

    AdLoader adLoader;

    Context context;

    /**
     * Cover shown during the first second of ShowInterstitial; its empty click listener absorbs
     * taps so they do not reach the views beneath it.
     */
    ConstraintLayout black_screen_ad;

    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;

    /**
     * Each constructor stores the context before init, because init inflates the layout with this
     * field.
     */
    public AdMobNativeInterstitialRewarded3(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public AdMobNativeInterstitialRewarded3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdMobNativeInterstitialRewarded3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    /**
     * Posts the invalidation runnable; called only at the end of populateNativeUnifiedAdView, once
     * per bound ad.
     */
    private void StartInvalidationHandler() {
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    private void StopInvalidationHandler() {
    }

    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }

    /**
     * Replaces any previous ad and requests a new one. The old ad is destroyed even when activity
     * is null and the method returns early, leaving nothing loaded. Results arrive asynchronously:
     * success goes through NativeAdLoadedListener, failure through onAdFailedToLoad below.
     */
    public void LoadNativeAd(Activity activity, String adID) {

        destroyAds();

        Log.e("interstitialTest123", "567 ");

        if (activity == null) // call of activity cannot be null
        {
            return;
        }
        // Kept for runOnUiThread in populateNativeUnifiedAdView and ShowInterstitial, so those
        // need a prior call here with a non-null activity.
        AdMobNativeInterstitialRewarded3.this.activity = activity;
        nativeAdID = adID;
        builder = new AdLoader.Builder(activity, nativeAdID);

        builder.forNativeAd(new NativeAdLoadedListener());


        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true).build();

        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(nativeAdOptions);


        Log.e("interstitialTest123", "778 ");
        // Closing the ad hides this view through CloseInterstititial; opening it notifies the
        // interface.
        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                CloseInterstititial();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adMobNativeFullScreenInterface.OnNativeOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("interstitialTest123", "onAdLoaded 777ff: ");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Failure leaves adLoaded as it is; any prior ad was already destroyed at the top
                // of LoadNativeAd, so the flag is false by now.
                adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
                Log.e("interstitialTest123", "onAdFailedToLoad 135ff: " + loadAdError);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());

        StopInvalidationHandler();
    }


    /**
     * Inflates the same layout for both orientations into this view, looks up the asset views,
     * wires the touch and click blockers, then hides the whole view until ShowInterstitial.
     */
    private void init() {

        View view = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = View.inflate(context, R.layout.native_fullscreen_interstitial, this);
            Log.e("OrientNative", "ORIENTATION_PORTRAIT");

        } else {
            view = View.inflate(context, R.layout.native_fullscreen_interstitial, this);
            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");

        }


        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);

        // TouchConsumer returns true for every event, so touches on the wrapper never fall through
        // to views under this overlay.
        main_view_wrapper.setOnTouchListener(new TouchConsumer());

        native_unified_ad_wrap = (NativeAdView) view.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = (TextView) view.findViewById(R.id.ad_headline);
        // TextView only scrolls a marquee ellipsis while selected, so each text asset is marked
        // selected here.
        ad_headline.setSelected(true);
        ad_body = (TextView) view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = (TextView) view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = (ImageView) view.findViewById(R.id.ad_icon);
        mediaView = (MediaView) view.findViewById(R.id.media_view);

        ad_content_wrap = findViewById(R.id.ad_content_wrap);

        x_button = (RelativeLayout) findViewById(R.id.x_button);
        x_button.setOnClickListener(new CloseClickListener());

        black_screen_ad = (ConstraintLayout) findViewById(R.id.black_screen_ad);

        black_screen_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothig to prevent click
            }
        });

        setVisibility(GONE);
    }

    /**
     * Call from the host's teardown so the NativeAd is destroyed; the view itself stays attached.
     */
    public void onDestroy() {
        StopInvalidationHandler();
        destroyAds();


    }


    /**
     * Runs from the SDK's loaded callback. The asset views are registered and filled before
     * setNativeAd, which comes last so the SDK sees the finished view; then adLoaded is set and
     * the invalidation timer starts.
     */
    private void populateNativeUnifiedAdView() {

        VideoController vc = nativeUnifiedAd.getMediaContent().getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoLifecycleListener());
        /*
            Some assets are guaranteed to be in every NativeAd.
         */
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);

        ad_headline.setText(nativeUnifiedAd.getHeadline());
        ad_body.setText(nativeUnifiedAd.getBody());
        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());

        // Some assets are not guaranteed to be in every NativeAd.
        NativeAd.Image icon = nativeUnifiedAd.getIcon();
        // The icon is optional: with none the ImageView is hidden, otherwise it gets the drawable
        // and is made visible on the UI thread.
        if (icon != null) {
            ad_icon.setImageDrawable(icon.getDrawable());


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad_icon.setVisibility(VISIBLE);
                }
            });
        } else {
            ad_icon.setVisibility(GONE);
        }

        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);
        adLoaded = true;

        StartInvalidationHandler();
    }


    public boolean isNativeAdLoaded() {
        return adLoaded;
    }


    /**
     * Hides the overlay and notifies the interface twice, onInterstitalShown then
     * onInterstitialClosed, in that order. It neither destroys the ad nor clears adLoaded, so the
     * same ad can be shown again.
     */
    public void CloseInterstititial() {
        StopInvalidationHandler();

        adMobNativeFullScreenInterface.onInterstitalShown();

        setVisibility(GONE);

        adMobNativeFullScreenInterface.onInterstitialClosed();
    }


    /**
     * Posts to the activity saved by LoadNativeAd, so a prior load with a non-null activity is
     * required. The cover is made visible before the overlay and is hidden 1000 ms later if still
     * visible.
     */
    public void ShowInterstitial() {
        StopInvalidationHandler();


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                black_screen_ad.setVisibility(VISIBLE);
            }
        });

        // Called directly, so when the caller is off the UI thread the host can hear this before
        // the posted setVisibility has run.
        adMobNativeFullScreenInterface.onInterstitalShown();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                // Created inside runOnUiThread, so this Handler binds to the UI thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(black_screen_ad.getVisibility() == VISIBLE)
                            black_screen_ad.setVisibility(GONE);
                    }
                }, 1000);
            }
        });
    }


    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Attached to main_view_wrapper in init.
     */
    class TouchConsumer implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // consume event
            return true;
        }
    }


    /**
     * Attached to x_button in init.
     */
    class CloseClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            CloseInterstititial();
        }
    }


    class AdListenerLogger extends AdListener {

        AdListenerLogger() {
            Log.e("interstitialTest123", "889 ");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
            Log.e("interstitialTest123", "onAdFailedToLoad 135ff: " + loadAdError);

        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            CloseInterstititial();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            adMobNativeFullScreenInterface.OnNativeOpened();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.e("interstitialTest123", "onAdLoaded 777ff: ");
        }
    }

    /**
     * Only clears the flag, so after 59 minutes isNativeAdLoaded reports false while
     * nativeUnifiedAd and its bound views remain until the next LoadNativeAd or onDestroy.
     */
    class AdInvalidationRunnable implements Runnable {

        @Override
        public void run() {
            adLoaded = false;
        }
    }


    /**
     * Host callbacks; the implementation must be set before LoadNativeAd or ShowInterstitial.
     */
    public interface AdMobNativeFullScreenInterface {
        void onInterstitialLoaded();

        void onInterstitialFailedToLoad();

        void onInterstitialClosed();

        void onInterstitalShown();

        void OnNativeOpened();
    }


    /**
     * Stores the new ad and binds it before reporting onInterstitialLoaded, so the host sees
     * isNativeAdLoaded true inside that callback.
     */
    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {


        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
            nativeUnifiedAd = unifiedNativeAd;
            populateNativeUnifiedAdView();
            adMobNativeFullScreenInterface.onInterstitialLoaded();
        }
    }

    class VideoLifecycleListener extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }


    /**
     * Acts only when an ad is held; with none, adLoaded is left unchanged.
     */
    private void destroyAds() {
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;
        }
    }
}
