/*
 * Shows a full-screen native ad inside a RelativeLayout that stays hidden until it is asked to
 * appear. LoadNativeAd releases any earlier ad and requests a new one from the Google Mobile Ads
 * AdLoader. When the ad arrives, NativeAdLoadedListener stores it, and populateNativeUnifiedAdView
 * binds its assets into the NativeAdView, sets adLoaded and starts an expiry timer.
 * ShowInterstitial reveals the view behind a short black cover, and CloseInterstititial hides it
 * again; both report to the registered AdMobNativeFullScreenInterface. The listener and a non-null
 * Activity must be in place first, because callbacks and UI posts use them without checks.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.belnoro.ringtones.Global;
import com.belnoro.ringtones.R;

public class AdMobNativeFullScreenInterstitial extends RelativeLayout {

    Context context;
    private View main_view_wrapper;


    private String nativeAdID;

    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Clears adLoaded when it runs. StartInvalidationHandler posts it after
     * timeForAdmobInvalidation, which is 3,600,000 − 60,000 = 3,540,000 ms, or 59 minutes.
     */
    Runnable runnableForAdmobInvalidation = new ResetAdLoadedRunnable();
    // Just under one hour, after which a loaded ad is treated as stale
    long timeForAdmobInvalidation=60*60*1000-60*1000;


    /**
     * Each constructor stores the context before init(), because init() inflates the layout with
     * it.
     */
    public AdMobNativeFullScreenInterstitial(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public AdMobNativeFullScreenInterstitial(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        init();
    }

    public AdMobNativeFullScreenInterstitial(Context context, AttributeSet attributeSet, int defaultStyle){
        super(context, attributeSet, defaultStyle);
        this.context = context;
        init();
    }

    /**
     * onInterstitialLoaded fires after an ad is bound and onInterstitialFailedToLoad on a load
     * error. OnNativeOpened fires when the SDK reports the ad opened. onInterstitalShown fires
     * both on show and on close, and onInterstitialClosed fires after the view is hidden.
     */
    public interface AdMobNativeFullScreenInterface{
        void onInterstitialFailedToLoad();
        void OnNativeOpened();
        void onInterstitialClosed();
        void onInterstitalShown();
        void onInterstitialLoaded();
    }

    /**
     * Every callback path uses this without a null check, so it must be set before LoadNativeAd.
     */
    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;
    public void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface){
        this.adMobNativeFullScreenInterface = adMobNativeFullScreenInterface;
    }

    private NativeAd nativeUnifiedAd;
    AdLoader.Builder builder;
    AdLoader adLoader;
    private NativeAdView native_unified_ad_wrap;
    TextView ad_headline;
    TextView ad_body;
    TextView ad_call_to_action;
    ImageView ad_icon;
    MediaView mediaView;
    private Activity activity;

    View dialog_x;

    View ad_content_wrap;
    RelativeLayout x_button;

    ConstraintLayout black_screen_ad;


    /**
     * True from binding until destroyAds runs or ResetAdLoadedRunnable fires.
     */
    boolean adLoaded = false;


    public static long interstitialBlockTime = 2000;

    /**
     * Any earlier ad is destroyed first, so a call with a null activity leaves no loaded ad and
     * starts no request. Otherwise the request is asynchronous: success arrives in
     * NativeAdLoadedListener, and failure arrives in onAdFailedToLoad below.
     */
    public void LoadNativeAd(Activity activity, String nativeAdID) {
        destroyAds();
        Log.e("interstitialTest123","567 ");
        if(activity!=null){
            this.activity = activity;
            this.nativeAdID = nativeAdID;
            builder = new AdLoader.Builder(this.activity, nativeAdID);
            builder.forNativeAd(new AdMobNativeFullScreenInterstitial.NativeAdLoadedListener());
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build())
                    .build();
            builder.withNativeAdOptions(adOptions);
            Log.e("interstitialTest123","778 ");

            // A close goes through CloseInterstititial so the host is told. An open or a load
            // failure is forwarded to the host interface, and the remaining events only log or
            // defer to the base class.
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

            adLoader.loadAd(new AdRequest.Builder().build());
            StopInvalidationHandler();
        }
    }

    /**
     * Both branches inflate the same layout into this view; only the log message differs.
     */
    private void init() {

        View view;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            view = inflate(context, R.layout.native_fullscreen_interstitial, this);
            Log.e("OrientNative","ORIENTATION_PORTRAIT");
        }
        else{
            view = inflate(context, R.layout.native_fullscreen_interstitial, this);
            Log.e("OrientNative","ORIENTATION_LANDSCAPE");
        }

        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);
        // Returning true consumes every touch on the wrapper, so touches do not fall through to
        // the screen below.
        main_view_wrapper.setOnTouchListener(new TouchConsumeListener());

        native_unified_ad_wrap = view.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = view.findViewById(R.id.ad_headline);
        ad_headline.setSelected(true);

        ad_body = view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);

        ad_call_to_action = view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);

        ad_icon = view.findViewById(R.id.ad_icon);

        mediaView = view.findViewById(R.id.media_view);

        ad_content_wrap = findViewById(R.id.ad_content_wrap);


        x_button = findViewById(R.id.x_button);
        x_button.setOnClickListener(new CloseClickListener());
        black_screen_ad = findViewById(R.id.black_screen_ad);
        black_screen_ad.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Swallows clicks so they don't reach the views underneath
            }
        });

        // Starts hidden; only ShowInterstitial makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * For the host to call during teardown, so the native ad's resources are released.
     */
    public void onDestroy(){
        StopInvalidationHandler();
        destroyAds();
    }




    class VideoEndCallback extends VideoController.VideoLifecycleCallbacks{
        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    /**
     * Runs from the SDK's loaded callback with nativeUnifiedAd already set. Asset views are
     * registered before setNativeAd binds the ad to them. adLoaded is set and the host is told
     * only after that, so the view is complete when the host hears about it.
     */
    private void populateNativeUnifiedAdView(){
        nativeUnifiedAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new VideoEndCallback());

        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);

        ad_headline.setText(nativeUnifiedAd.getHeadline());
        ad_body.setText(nativeUnifiedAd.getBody());
        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());

        NativeAd.Image icon = nativeUnifiedAd.getIcon();

        // The same ImageView is reused across ads. A missing icon hides it so no empty slot shows,
        // and a present icon makes it visible again in case an earlier ad hid it.
        if (icon != null) {
            ad_icon.setImageDrawable(icon.getDrawable());

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad_icon.setVisibility(View.VISIBLE);
                }
            });

        } else {
            ad_icon.setVisibility(View.GONE);
        }



        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);

        adLoaded = true;


        adMobNativeFullScreenInterface.onInterstitialLoaded();
        StartInvalidationHandler();

    }

    private void StopInvalidationHandler() {
    }

    /**
     * Posts ResetAdLoadedRunnable, so a bound ad stops counting as loaded after 3,540,000 ms.
     */
    private void StartInvalidationHandler() {
        StopInvalidationHandler();

        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    class ResetAdLoadedRunnable implements Runnable {
        @Override
        public void run() {
            adLoaded = false;
        }
    }

    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener{
        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            Log.e("interstitialTest123","native ad loaded 135 fff: ");
            nativeUnifiedAd = nativeAd;
            populateNativeUnifiedAdView();
        }
    }

    /**
     * Reports whether an ad is bound and not yet expired or destroyed, not whether it is on
     * screen; isVisible reports that.
     */
    public boolean isNativeAdLoaded(){
        return adLoaded;
    }

    class TouchConsumeListener implements  OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    class CloseClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            CloseInterstititial();
        }
    }


    /**
     * Called by the close button and by the SDK's onAdClosed. The host gets onInterstitalShown,
     * then the view is hidden, then onInterstitialClosed. The ad itself is kept, so adLoaded does
     * not change.
     */
    public void CloseInterstititial() {
        StopInvalidationHandler();
        adMobNativeFullScreenInterface.onInterstitalShown();
        setVisibility(GONE);
        adMobNativeFullScreenInterface.onInterstitialClosed();

    }

    /**
     * Needs the activity stored by an earlier LoadNativeAd call with a non-null Activity. The
     * black cover is shown first, then the whole view appears, faded in when Global.isSplash is
     * set. adLoaded is not checked here.
     */
    public void ShowInterstitial() {
        StopInvalidationHandler();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                black_screen_ad.setVisibility(View.VISIBLE);
            }
        });

        adMobNativeFullScreenInterface.onInterstitalShown();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (Global.isSplash) {

                    Animation an = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                    setAnimation(an);
                    setVisibility(View.VISIBLE);
                } else {

                    setVisibility(View.VISIBLE);
                }

                // The Handler is created inside runOnUiThread, so it binds to the UI thread's
                // looper. Hiding the cover 1000 ms later therefore also runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (black_screen_ad.getVisibility() == View.VISIBLE) {
                            black_screen_ad.setVisibility(View.GONE);

                        }
                    }
                }, 1000);

            }
        });



    }


    class InterstitialAdListener extends AdListener{

        InterstitialAdListener(){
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

    /**
     * Releases the SDK resources of the current ad. adLoaded is only cleared when an ad existed.
     */
    private void destroyAds() {
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;
        }
    }


    /**
     * True only for VISIBLE, not for INVISIBLE or GONE.
     */
    public  boolean isVisible(){
        return getVisibility()==View.VISIBLE;
    }


}
