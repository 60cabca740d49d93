/*
 * Hosts a native ad as a full-screen overlay inside a RelativeLayout, hidden until shown.
 * LoadNativeAd destroys any previous ad and starts an AdLoader request. The ad that arrives goes
 * to NativeAdLoadedListener, and populateNativeUnifiedAdView wires its headline, body, call to
 * action, icon and media into the NativeAdView. That method then marks adLoaded and schedules its
 * expiry. ShowInterstitial displays the overlay with a brief black cover, and CloseInterstititial
 * hides it; each notifies the AdMobNativeFullScreenInterface. Set the listener and load with a
 * non-null Activity before showing, since both are used unchecked.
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

public class AdMobNativeFullScreenInterstitial2 extends RelativeLayout {

    Context context;
    private View main_view_wrapper;


    private String nativeAdID;

    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Posted once an ad is bound, it sets adLoaded back to false after timeForAdmobInvalidation:
     * 3,600,000 − 60,000 = 3,540,000 ms, which is 59 minutes.
     */
    Runnable runnableForAdmobInvalidation = new ResetAdLoadedRunnable();
    // Just under one hour, after which a loaded ad is treated as stale
    long timeForAdmobInvalidation=60*60*1000-60*1000;


    /**
     * The context is stored before init() because init() inflates the layout with it.
     */
    public AdMobNativeFullScreenInterstitial2(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public AdMobNativeFullScreenInterstitial2(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        init();
    }

    public AdMobNativeFullScreenInterstitial2(Context context, AttributeSet attributeSet, int defaultStyle){
        super(context, attributeSet, defaultStyle);
        this.context = context;
        init();
    }

    /**
     * The host receives these events. onInterstitialLoaded comes once an ad is bound, and
     * onInterstitialFailedToLoad on a failed request. OnNativeOpened comes when the SDK opens the
     * ad. onInterstitalShown comes on both show and close, and onInterstitialClosed after hiding.
     */
    public interface AdMobNativeFullScreenInterface{
        void onInterstitialFailedToLoad();
        void OnNativeOpened();
        void onInterstitialClosed();
        void onInterstitalShown();
        void onInterstitialLoaded();
    }

    /**
     * Called on every load, open and close path without a null check, so it must be set before
     * LoadNativeAd.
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
     * Set true when an ad is bound. Cleared by destroyAds or by ResetAdLoadedRunnable.
     */
    boolean adLoaded = false;


    public static long interstitialBlockTime = 2000;

    /**
     * The previous ad is destroyed before the null check, so a null activity still clears the
     * loaded state and sends no request. A non-null one starts an asynchronous load that ends in
     * NativeAdLoadedListener or onAdFailedToLoad.
     */
    public void LoadNativeAd(Activity activity, String nativeAdID) {
        destroyAds();
        Log.e("interstitialTest123","567 ");
        if(activity!=null){
            this.activity = activity;
            this.nativeAdID = nativeAdID;
            builder = new AdLoader.Builder(this.activity, nativeAdID);
            builder.forNativeAd(new AdMobNativeFullScreenInterstitial2.NativeAdLoadedListener());
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build())
                    .build();
            builder.withNativeAdOptions(adOptions);
            Log.e("interstitialTest123","778 ");

            // A close is routed to CloseInterstititial, and an open or a load failure is forwarded
            // to the host. The other overrides only log or call the base class.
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
     * Both orientation branches inflate the same layout; they differ only in the log line.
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
        // The listener returns true, consuming all touches on the wrapper so they don't reach
        // views behind the overlay.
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
        x_button.setOnClickListener(new AdMobNativeFullScreenInterstitial2.CloseClickListener());
        black_screen_ad = findViewById(R.id.black_screen_ad);
        black_screen_ad.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Swallows clicks so they don't reach the views underneath
            }
        });

        // Stays hidden until ShowInterstitial.
        setVisibility(View.GONE);
    }

    /**
     * Meant for the host's teardown; releases the current ad.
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
     * Called only after onNativeAdLoaded has stored nativeUnifiedAd. The asset views are assigned
     * to the NativeAdView before setNativeAd binds the ad to them. adLoaded and the host callback
     * follow that, so the host is told only once binding is done.
     */
    private void populateNativeUnifiedAdView(){
        nativeUnifiedAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new AdMobNativeFullScreenInterstitial2.VideoEndCallback());

        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        native_unified_ad_wrap.setMediaView(mediaView);

        ad_headline.setText(nativeUnifiedAd.getHeadline());
        ad_body.setText(nativeUnifiedAd.getBody());
        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());

        NativeAd.Image icon = nativeUnifiedAd.getIcon();

        // The icon view is shared between loads. It is hidden when an ad has no icon and shown
        // again when one has, undoing any earlier hide.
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
     * Schedules ResetAdLoadedRunnable, so the bound ad counts as loaded for at most 3,540,000 ms.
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
     * Tells whether a bound, unexpired ad exists; it says nothing about visibility, which
     * isVisible covers.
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
     * Reached from the close button and from the SDK's onAdClosed. The order is
     * onInterstitalShown, then hiding, then onInterstitialClosed. The ad is not destroyed, so
     * adLoaded keeps its value.
     */
    public void CloseInterstititial() {
        StopInvalidationHandler();
        adMobNativeFullScreenInterface.onInterstitalShown();
        setVisibility(GONE);
        adMobNativeFullScreenInterface.onInterstitialClosed();

    }

    /**
     * Uses the activity saved by a prior LoadNativeAd with a non-null Activity. The black cover
     * becomes visible first, then the overlay appears, with a fade-in when Global.isSplash is
     * true. adLoaded is not consulted.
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

                // This Handler is built on the UI thread inside runOnUiThread. The cover-hiding
                // step therefore runs on that thread after 1000 ms, and only if the cover is still
                // visible.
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
     * Frees the current ad's SDK resources. adLoaded is cleared only if there was an ad to
     * destroy.
     */
    private void destroyAds() {
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;
        }
    }


    /**
     * INVISIBLE and GONE both count as not visible.
     */
    public  boolean isVisible(){
        return getVisibility()==View.VISIBLE;
    }


}
