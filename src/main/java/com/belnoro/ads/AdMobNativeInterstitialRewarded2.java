/*
 * A full-screen overlay that requests a single Google Mobile Ads native ad, fills an inflated
 * layout with its headline, body, call to action, icon and media, and becomes visible or hidden on
 * demand. LoadNativeAd stores the Activity and starts an asynchronous request; the result arrives
 * in NativeAdLoadedListener, which binds the views, sets adLoaded and notifies the registered
 * interface. ShowInterstitial and CloseInterstititial switch visibility and report to that
 * interface. A handler-posted runnable marks the ad stale 59 minutes after each load. The view
 * begins GONE and its wrapper eats all touches while shown.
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

import androidx.annotation.NonNull;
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

public class AdMobNativeInterstitialRewarded2 extends RelativeLayout {
    /**
     * Created through the no-argument constructor, so it posts to the looper of the thread
     * building this view, where the invalidation runnable later runs.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    Runnable runnableForAdmobInvalidation = new InvalidationRunnable();
    /**
     * 59 * 60 * 1000 = 3,540,000 ms; an ad populated at time T is reported as not loaded from T +
     * 3,540,000 ms.
     */
    long timeForAdmobInvalidation = 59 * 60 * 1000; //59 minutes

    private View main_view_wrapper;
    private NativeAdView native_unified_ad_wrap;
    TextView ad_headline;
    TextView ad_body;

    TextView ad_call_to_action;
    ImageView ad_icon;
    View dialog_x;
    MediaView mediaView;
    View ad_content_wrap;
    RelativeLayout x_button;

    Context context;

    AdLoader adLoader;
    AdLoader.Builder builder;
    private NativeAd nativeUnifiedAd;
    private Activity activity;

    private String nativeAdID;
    public static long interstitialBlockTime=2000;

    /**
     * Reported events: shown and closed from ShowInterstitial and CloseInterstititial, loaded once
     * the ad views are filled, and failed-to-load and opened from the ad loader listener.
     */
    public interface AdMobNativeFullScreenInterface {
        void onInterstitalShown();
        void onInterstitialClosed();
        void onInterstitialLoaded();
        void onInterstitialFailedToLoad();
        void OnNativeOpened();
    }

    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;

    /**
     * Set this before LoadNativeAd or ShowInterstitial, since each callback site uses the
     * reference with no null check.
     */
    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface) {
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }

    public AdMobNativeInterstitialRewarded2(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdMobNativeInterstitialRewarded2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdMobNativeInterstitialRewarded2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    ConstraintLayout black_screen_ad;

    /**
     * Inflating with this as root makes the layout's views children of this view, so v and this
     * resolve the same ids.
     */
    private void init() {

        View v;
        int orientation = getResources().getConfiguration().orientation;

        // Each branch inflates the same layout and differs only in the log text, so orientation
        // leaves the view tree unchanged.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                v = View.inflate(context, R.layout.native_fullscreen_interstitial, this);
                Log.e("OrientNative","ORIENTATION_PORTRAIT");
                break;
            default:
                v = View.inflate(context, R.layout.native_fullscreen_interstitial, this);
                Log.e("OrientNative","ORIENTATION_LANDSCAPE");
                break;
        }

        main_view_wrapper = v.findViewById(R.id.main_view_wrapper);
        // TouchBlocker returns true, so each touch on the wrapper is consumed and never reaches
        // views behind the overlay.
        main_view_wrapper.setOnTouchListener(new TouchBlocker());

        native_unified_ad_wrap = v.findViewById(R.id.native_unified_ad_wrap);

        ad_headline = v.findViewById(R.id.ad_headline);
        // Selected state is what allows a TextView to scroll as a marquee when its layout asks for
        // marquee ellipsizing; body and call to action are handled alike.
        ad_headline.setSelected(true);

        ad_body = v.findViewById(R.id.ad_body);
        ad_body.setSelected(true);

        ad_call_to_action = v.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);

        ad_icon = v.findViewById(R.id.ad_icon);
        mediaView = v.findViewById(R.id.media_view);
        ad_content_wrap = findViewById(R.id.ad_content_wrap);

        x_button = findViewById(R.id.x_button);
        // Closing through CloseInterstititial makes sure the callback interface hears about the X
        // button.
        x_button.setOnClickListener(new CloseButtonListener());

        black_screen_ad = findViewById(R.id.black_screen_ad);
        // Even an empty listener makes the cover clickable, so taps on it are swallowed during the
        // second it stays visible after showing.
        black_screen_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //Start invisible
        setVisibility(GONE);
    }

    /**
     * Releases the current native ad through destroyAds, which also resets adLoaded.
     */
    public void onDestroy(){
        StopInvalidationHandler();
        destroyAds();
    }

    // Native Ad loaded
    private void populateNativeUnifiedAdView() {
        // The only caller is NativeAdLoadedListener, after nativeUnifiedAd is assigned, so the ad
        // is non-null here; video callbacks are attached before binding.
        nativeUnifiedAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new VideoEndListener());

        // Each asset view registered with the NativeAdView is tracked by the SDK for clicks and
        // impressions once setNativeAd runs below.
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);

        ad_headline.setText(nativeUnifiedAd.getHeadline());
        ad_body.setText(nativeUnifiedAd.getBody());
        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());

        NativeAd.Image icon = nativeUnifiedAd.getIcon();

        // If the ad has an icon, its drawable is applied and the view is made visible on the UI
        // thread via the stored Activity; if not, the image view is hidden.
        if (icon != null) {
            ad_icon.setImageDrawable(icon.getDrawable());

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad_icon.setVisibility(VISIBLE);
                }
            });
        }
        else{
            ad_icon.setVisibility(GONE);
        }

        // The ad is bound only after every asset is set, and adLoaded becomes true only when the
        // view is ready to show.
        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);
        adLoaded=true;

        //Mark the ad as not loaded after timeForAdmobInvalidation
        StartInvalidationHandler();
    }

    //Ad is marked as not loaded after timeForAdmobInvalidation
    private void StartInvalidationHandler(){
        StopInvalidationHandler();
        // Schedules the invalidation runnable 3,540,000 ms ahead on the shared handler.
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    // Does nothing; pending invalidation callbacks are not removed
    private void StopInvalidationHandler(){
    }

    /**
     * Runs after timeForAdmobInvalidation and only resets the flag; the bound ad and views remain,
     * so a visible ad can stay on screen while isNativeAdLoaded reports false.
     */
    class InvalidationRunnable implements Runnable {
        @Override
        public void run() {
            adLoaded = false;
        }
    }

    // Check if interstitial is loaded
    boolean adLoaded = false;

    /**
     * True from population of an ad until destroyAds runs or the invalidation delay elapses.
     */
    public boolean isNativeAdLoaded() {
        return adLoaded;
    }

    // LOAD NATIVE AD
    public void LoadNativeAd(final Activity activity, final String translateAdId) {
        // Any earlier ad is destroyed and adLoaded reset before requesting, so isNativeAdLoaded is
        // false while loading; this also happens when activity is null and nothing is requested.
        destroyAds();
        Log.e("interstitialTest123","567 ");
        // With a null Activity no request is made and no callback fires.
        if (activity != null) {
            this.activity = activity;
            nativeAdID = translateAdId;

            // The request is tied to the given ad unit id; NativeAdLoadedListener gets the ad once
            // the asynchronous load succeeds.
            builder = new AdLoader.Builder(this.activity, nativeAdID);

            builder.forNativeAd(new NativeAdLoadedListener());

            // Set ad options.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                    .build();

            // Video assets of the loaded ad start muted.
            builder.withNativeAdOptions(adOptions);

            Log.e("interstitialTest123","778 ");
            // SDK events are forwarded: a closed ad hides this view, an opened ad or failed load
            // reaches the callback interface, and the rest only log or call the base class.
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
                    Log.e("interstitialTest123","onAdLoaded 777ff: ");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
                    Log.e("interstitialTest123","onAdFailedToLoad 135ff: "+loadAdError);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            }).build();

            // Load ad
            adLoader.loadAd(new AdRequest.Builder().build());

            StopInvalidationHandler();
        }
    }

    class AdEventListener extends AdListener {
        AdEventListener() {
            Log.e("interstitialTest123","889 ");
        }
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);

            adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
            Log.e("interstitialTest123","onAdFailedToLoad 135ff: "+loadAdError);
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
            Log.e("interstitialTest123","onAdLoaded 777ff: ");
        }

    }


    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
        NativeAdLoadedListener() {
        }

        @Override
        public void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {
            Log.e("interstitialTest123","native ad loaded 135 fff: ");
            // Assigning before populating is needed because populateNativeUnifiedAdView reads
            // nativeUnifiedAd; the loaded callback comes last, so its receiver sees adLoaded
            // already true.
            nativeUnifiedAd = unifiedNativeAd;

            populateNativeUnifiedAdView();

            adMobNativeFullScreenInterface.onInterstitialLoaded();
        }
    }



    // SHOW/ CLOSE INTERSTITIAL
    public boolean isVisible() {
        // Reads only this view's own visibility flag, ignoring whether parents are shown.
        return this.getVisibility() == VISIBLE;
    }

    /**
     * Depends on an earlier LoadNativeAd with a non-null Activity, since activity is dereferenced;
     * the view is shown regardless of adLoaded.
     */
    public void ShowInterstitial() {

        StopInvalidationHandler();

        // The cover's UI-thread task is posted ahead of the one that shows this view, so the cover
        // is up by the time the view appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                black_screen_ad.setVisibility(VISIBLE);
            }
        });

        adMobNativeFullScreenInterface.onInterstitalShown();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobNativeInterstitialRewarded2.this.setVisibility(VISIBLE);

                // Created inside a UI-thread task, this handler uses the main looper; roughly 1000
                // ms after the view appears the cover is hidden if still visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(black_screen_ad.getVisibility() == VISIBLE){
                            black_screen_ad.setVisibility(View.GONE);
                        }
                    }
                },1000);
            }
        });

    }

    /**
     * Called by the X button and by the ad loader's onAdClosed; since it sets visibility directly,
     * it belongs on the UI thread.
     */
    public void CloseInterstititial() {
        StopInvalidationHandler();

        adMobNativeFullScreenInterface.onInterstitalShown();
        AdMobNativeInterstitialRewarded2.this.setVisibility(GONE);
        // The closed callback fires once the view is already GONE.
        adMobNativeFullScreenInterface.onInterstitialClosed();
    }

    // UI Event listeners
    class CloseButtonListener implements View.OnClickListener {
        CloseButtonListener() {
        }

        @Override
        public void onClick(View v) {
            CloseInterstititial();
        }
    }

    // Listen for Video end:
    class VideoEndListener extends VideoController.VideoLifecycleCallbacks {
        VideoEndListener() {
        }

        /**
         * Simply defers to the base callback; a finished video changes nothing in this view.
         */
        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }


    // Prevent Touch from other components
    class TouchBlocker implements OnTouchListener {
        TouchBlocker() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every action type is consumed, down, move and up alike.
            return true;
        }
    }


    // Destroys the loaded native ad, if any
    private void destroyAds() {
        // The null check makes repeat calls harmless; destroy frees the SDK's resources for the ad
        // before the reference and adLoaded are cleared.
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;
        }
    }
}
