/*
 * Native-ad overlay view that requests one AdMob native ad, binds its text, icon and media assets
 * into an inflated layout, and shows it full-screen on demand. LoadNativeAd drops any earlier ad
 * and fires an asynchronous request. The SDK then calls NativeAdLoadedListener, which stores the
 * ad and runs populateNativeUnifiedAdView to bind views, set adLoaded and schedule
 * ResetAdLoadedTask 59 minutes out. ShowInterstitial reveals the overlay and enables the continue
 * control after three seconds, and CloseInterstititial hides it. All status goes to
 * AdMobNativeFullScreenInterface, which is called without null checks and so must be set before
 * the first load.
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

public class AdMobNativeOnResume3 extends RelativeLayout {

    public static long interstitialBlockTime = 2000;

    /**
     * Status callbacks for the host. The two load callbacks follow each request.
     * onInterstitalShown fires from both ShowInterstitial and CloseInterstititial.
     * onInterstitialClosed follows hiding, and OnNativeOpened follows the SDK's ad-opened event.
     */
    public interface AdMobNativeFullScreenInterface {
        void onInterstitialFailedToLoad();
        void onInterstitialLoaded();
        void onInterstitalShown();
        void onInterstitialClosed();
        void OnNativeOpened();
    }

    /**
     * Every callback path dereferences this without a null check, so set it before LoadNativeAd or
     * ShowInterstitial.
     */
    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;
    public  void setAdMobNativeFullScreenInterface(AdMobNativeFullScreenInterface adMobNativeFullScreenInterface)
    {
        this.adMobNativeFullScreenInterface=adMobNativeFullScreenInterface;
    }

    private String nativeAdID ;
    /**
     * Assigned in LoadNativeAd and used for runOnUiThread in population and in ShowInterstitial;
     * showing before any successful LoadNativeAd call dereferences null.
     */
    private Activity activity;

    /**
     * The ad bound to the views, owned by this view; destroyAds releases it before each new load
     * and on onDestroy.
     */
    private NativeAd nativeUnifiedAd;
    private NativeAdView native_unified_ad_wrap;
    private View main_view_wrapper;

    TextView ad_headline  ;
    TextView ad_body;
    ImageView ad_icon ;
    TextView ad_call_to_action ;
    MediaView mediaView ;
    View ad_content_wrap  ;
    View dialog_x ;
    /**
     * Set when an ad is bound; cleared by destroyAds and by ResetAdLoadedTask.
     */
    boolean adLoaded = false ;
    Context context ;
    View continue_view , ad_progress , next_icon ;

    /**
     * The no-argument constructor ties this Handler to the looper of the thread constructing the
     * view.
     */
    Handler handlerForAdmobInvalidation = new Handler();
    Runnable runnableForAdmobInvalidation =  new ResetAdLoadedTask() ;
    /**
     * 59 * 60 * 1000 = 3,540,000 ms, which is 59 minutes; int arithmetic does not overflow here.
     */
    long timeForAdmobInvalidation = 59 * 60 * 1000 ;


    public AdMobNativeOnResume3(Context context) {
        super(context);
        this.context = context ;
        init();
    }

    public AdMobNativeOnResume3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
        init();
    }

    public AdMobNativeOnResume3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context ;
        init();
    }


    /**
     * Posts ResetAdLoadedTask to run timeForAdmobInvalidation milliseconds later on
     * handlerForAdmobInvalidation.
     */
    private void StartInvalidationHandler()
    {
        StopInvalidationHandler();
        handlerForAdmobInvalidation.postDelayed(runnableForAdmobInvalidation, timeForAdmobInvalidation);
    }

    private void StopInvalidationHandler() {
    }



    /**
     * Kicks off an asynchronous load; the outcome comes back through NativeAdLoadedListener or the
     * failure callback below. A null activity makes this return without changing anything.
     */
    public void LoadNativeAd(Activity activity , String adUnitID )
    {
        Log.e("interstitialTest123","567 ");

        if(activity==null) return;
        // Releasing the old ad first also clears adLoaded, so the view reports nothing loaded
        // while the request is in flight.
        destroyAds();
        this.activity = activity ;
        nativeAdID =adUnitID ;
        // Fresh builder and loader per call, bound to the given unit ID.
        builder = new AdLoader.Builder(this.activity, nativeAdID);
        builder.forNativeAd(new NativeAdLoadedListener());
        
        // Any video in the native ad begins muted.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build())
                        .build();
        builder.withNativeAdOptions(adOptions);


        Log.e("interstitialTest123","778 ");
        // The listener forwards SDK events: onAdClosed hides the overlay, onAdOpened calls
        // OnNativeOpened, and onAdFailedToLoad calls onInterstitialFailedToLoad.
        adLoader = builder.withAdListener(new AdListener(){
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
                // adLoaded is left as it was; the older ad was already released when this load
                // began, so nothing reports as loaded after a failed load.
                adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
                Log.e("interstitialTest123", "onAdFailedToLoad 135ff: "+loadAdError);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        })
                .build();
        // Returns right away; population happens only when the SDK invokes onNativeAdLoaded.
        adLoader.loadAd(new AdRequest.Builder().build());




        StopInvalidationHandler();

    }

    AdLoader adLoader  ;
    AdLoader.Builder builder ;

    class AdLoadListener extends AdListener{

        public AdLoadListener() {
            super();
            Log.e("interstitialTest123", "889 ");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
            Log.e("interstitialTest123", "onAdFailedToLoad 135ff: "+loadAdError);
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
     * The field assignment must precede population, since populateNativeUnifiedAdView reads
     * nativeUnifiedAd.
     */
    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {

        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
            nativeUnifiedAd = nativeAd;
             populateNativeUnifiedAdView();
        }
    }

    /**
     * One-time setup per instance: the same layout is inflated into this view in either
     * orientation, child views are looked up, and the overlay starts hidden.
     */
    private void init() {
        int orientation = getResources().getConfiguration().orientation;
        View mainview = null ;
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mainview = inflate(context, R.layout.native_on_resume , this);
            Log.e("OrientNative","ORIENTATION_PORTRAIT");
        }

        else
        {
            mainview = inflate(context, R.layout.native_on_resume , this);
            Log.e("OrientNative","ORIENTATION_LANDSCAPE");
        }

        // Because the layout is inflated with this as root, mainview and this share one tree, so
        // both lookup styles below find the same views.
        main_view_wrapper = mainview.findViewById(R.id.main_view_wrapper);
        // Every touch on the wrapper is consumed, so nothing under the overlay receives it.
        main_view_wrapper.setOnTouchListener( new ConsumeTouchListener());

        native_unified_ad_wrap = (NativeAdView)mainview.findViewById(R.id.native_unified_ad_wrap);

        ad_headline  = (TextView)mainview.findViewById(R.id.ad_headline);
        ad_headline.setSelected(true);

        ad_body = (TextView)mainview.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = (TextView)mainview.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);

        ad_icon = (ImageView)mainview.findViewById(R.id.ad_icon) ;

        mediaView =
                (MediaView)mainview.findViewById(R.id.media_view);


        ad_content_wrap = findViewById(R.id.ad_content_wrap);
        dialog_x = findViewById(R.id.tap_to_continue_label);
        continue_view = findViewById(R.id.continue_view);
        // The label closes the overlay immediately; the continue view only becomes a close control
        // three seconds after ShowInterstitial.
        dialog_x.setOnClickListener( new  CloseClickListener());

        ad_progress = findViewById(R.id.on_resume_progress);
        next_icon = findViewById(R.id.next_icon);
        // invisible default
        setVisibility(GONE);

    }


    /**
     * Host teardown: releases the native ad and resets adLoaded.
     */
    public void onDestroy() {
        StopInvalidationHandler();
        destroyAds();
    }


    /**
     * Repeat calls are harmless because of the null check; later calls just reset adLoaded.
     */
    private void destroyAds() {
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
        }
        adLoaded = false;
    }

    /**
     * Populates a {@link com.google.android.gms.ads.nativead.NativeAdView} object with data from a given
     * {@link NativeAd}.
     */
    private void populateNativeUnifiedAdView() {
        // Requires nativeUnifiedAd to be set already, as NativeAdLoadedListener does just before
        // calling this.
        final VideoController vc = nativeUnifiedAd.getMediaContent().getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoLifecycleAdapter());
        // Register the asset views.
        native_unified_ad_wrap.setHeadlineView(ad_headline);
        native_unified_ad_wrap.setBodyView(ad_body);
        native_unified_ad_wrap.setCallToActionView(ad_call_to_action);
        native_unified_ad_wrap.setIconView(ad_icon);
        // Registering the media view before setNativeAd lets the SDK fill it from the ad's media
        // content.
        native_unified_ad_wrap.setMediaView(mediaView);

        // A null headline, body or call-to-action from the ad appears as empty text.
        ad_headline.setText(nativeUnifiedAd.getHeadline());
        ad_body.setText(nativeUnifiedAd.getBody());
        ad_call_to_action.setText(nativeUnifiedAd.getCallToAction());

        // Populate the image view.
        NativeAd.Image icon = nativeUnifiedAd.getIcon();
        // An ad without an icon hides the icon view; one with an icon gets its drawable set here
        // and is shown on the UI thread.
        if (icon != null) {

            ad_icon.setImageDrawable(icon.getDrawable());
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            ad_icon.setVisibility(View.VISIBLE);
                        }
                    });

        } else {
            ad_icon.setVisibility(View.GONE);
        }

        // Assign native ad object to the native view.
        native_unified_ad_wrap.setNativeAd(nativeUnifiedAd);
        // Set only once the ad is attached to the view; it stays true until the 59-minute reset or
        // destroyAds, and closing the overlay leaves it alone.
        adLoaded = true;

        // Reported after binding and setting adLoaded, so the listener may show the overlay at
        // once.
        adMobNativeFullScreenInterface.onInterstitialLoaded();

        // An ad bound at t=0 stops counting as loaded at t=3,540,000 ms.
        StartInvalidationHandler(); // when the ad is loaded start the invalidation handlers again

    }



    /** Gets whether there is a loaded ad. */
    public boolean isNativeAdLoaded() {
        // False before the first load, during a load, after a failure, after onDestroy, and after
        // the 59-minute reset.
        return adLoaded;
    }


    /**
     * Called by CloseClickListener and by the SDK's onAdClosed. It changes visibility directly,
     * not through runOnUiThread, so call it on the UI thread; adLoaded is not touched.
     */
    public void CloseInterstititial()
   {
       StopInvalidationHandler();
       dialog_x.setVisibility(GONE);
       adMobNativeFullScreenInterface.onInterstitalShown();
       setVisibility(GONE);
       adMobNativeFullScreenInterface.onInterstitialClosed();
   }

    /**
     * Does not consult adLoaded; the caller decides via isNativeAdLoaded whether there is anything
     * worth showing.
     */
    public void ShowInterstitial()
    {
        StopInvalidationHandler();
        // View updates go through runOnUiThread, while the Handler below requires a Looper on the
        // calling thread.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        dialog_x.setVisibility( VISIBLE);
                    }
                });

         adMobNativeFullScreenInterface.onInterstitalShown();
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        setVisibility( VISIBLE);
                    }
                });

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ad_progress.setVisibility( VISIBLE);
                        next_icon.setVisibility( INVISIBLE);
                        // The empty listener makes taps on the continue view do nothing while the
                        // progress indicator is showing.
                        continue_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                    }
                });
        // 3000 ms later the progress indicator hides, the next icon appears and the continue view
        // gets the close listener. A show at t=0 therefore lets the continue view close the
        // overlay from t=3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                ad_progress.setVisibility( GONE);
                                next_icon.setVisibility( VISIBLE);
                                continue_view.setOnClickListener( new  CloseClickListener());

                            }
                        });
            }
        },3000);




    }


    /**
     * Only VISIBLE counts; INVISIBLE and GONE both return false.
     */
    public boolean  isVisible()
    {
        return getVisibility()==VISIBLE;
    }


    class VideoLifecycleAdapter extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    /**
     * Used by the close label from init and by the continue view once the delay ends.
     */
    class CloseClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            CloseInterstititial();
        }
    }

    class ConsumeTouchListener implements View.OnTouchListener
    {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    /**
     * Resets only the flag; the ad and its bound views remain until destroyAds or a new load.
     */
    class ResetAdLoadedTask implements Runnable
    {
        @Override
        public void run() {
            adLoaded = false ;
        }
    }
}
