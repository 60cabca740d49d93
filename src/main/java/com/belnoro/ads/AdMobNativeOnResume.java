/*
 * Full-screen native ad overlay shown on resume, loading and binding ads the same way:
 * LoadNativeAd requests an ad, NativeAdLoadedListener binds it into the inflated NativeAdView,
 * sets adLoaded and starts a 59-minute timer that clears that flag. ShowInterstitial shows the
 * overlay with a progress indicator for 3000 ms, during which taps on the continue area do
 * nothing; afterwards the next icon appears and continue closes the overlay. CloseInterstititial
 * hides the label and the view and notifies the host. AdMobNativeFullScreenInterface must be set
 * before loading since each callback uses it without a null check.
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

public class AdMobNativeOnResume extends RelativeLayout {

    private NativeAd nativeUnifiedAd;
    TextView ad_headline;
    TextView ad_body;
    TextView ad_call_to_action;

    ImageView ad_icon;
    MediaView mediaView;

    /**
     * next_icon trades places with ad_progress when the 3000 ms wait in ShowInterstitial ends;
     * continue_view is the tap area that closes afterwards.
     */
    View next_icon,continue_view;
    private NativeAdView native_unified_ad_wrap;

    View ad_content_wrap;
    AdLoader.Builder builder;

    /**
     * Holds the tap_to_continue_label view from init; shown in ShowInterstitial and hidden in
     * CloseInterstititial.
     */
    View dialog_x;


    private Activity activity;

    private String nativeAdID;

    boolean adLoaded = false;

    private View main_view_wrapper;

    // ad load invalidation
    Handler handlerForAdmobInvalidation = new Handler();
    /**
     * Only resets adLoaded when it fires; the ad and its bound views stay.
     */
    Runnable runnableForAdmobInvalidation = new AdInvalidationRunnable();
    /**
     * Evaluates to 3,540,000 ms; the int product fits well within int range before widening to
     * long.
     */
    long timeForAdmobInvalidation = ((1000 * 60) * 59); //Interstitial expire time - 59min


    public static long interstitialBlockTime = 2000;

    AdLoader adLoader;

    Context context;

    AdMobNativeFullScreenInterface adMobNativeFullScreenInterface;

    public AdMobNativeOnResume(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public AdMobNativeOnResume(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdMobNativeOnResume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    /**
     * Posts the invalidation runnable; called only after an ad has been bound in
     * populateNativeUnifiedAdView.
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
     * Destroys any previous ad first, even when activity is null and the method returns early. The
     * request is asynchronous: success arrives in NativeAdLoadedListener, failure in
     * onAdFailedToLoad below.
     */
    public void LoadNativeAd( Activity activity, String adID) {

        destroyAds();

        Log.e("interstitialTest123", "567 ");

        if (activity == null) // call of activity cannot be null
        {
            return;
        }
        // ShowInterstitial and the icon update post through this activity, so they need a prior
        // call here with a non-null activity.
        AdMobNativeOnResume.this.activity = activity;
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
                // adLoaded needs no reset on failure because destroyAds at the top already cleared
                // it when an ad was held.
                adMobNativeFullScreenInterface.onInterstitialFailedToLoad();
                Log.e("interstitialTest123", "onAdFailedToLoad 135ff: " + loadAdError);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
        StopInvalidationHandler();
    }


    /**
     * Inflates the same layout in either orientation into this view, looks up the asset and
     * control views, and hides the whole view until ShowInterstitial.
     */
    private void init() {

        View view = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = View.inflate(context, R.layout.native_on_resume, this);
            Log.e("OrientNative", "ORIENTATION_PORTRAIT");

        } else {
            view = View.inflate(context, R.layout.native_on_resume, this);
            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");

        }


        main_view_wrapper = view.findViewById(R.id.main_view_wrapper);

        // TouchConsumer returns true for every event, so touches on the wrapper never reach views
        // under the overlay.
        main_view_wrapper.setOnTouchListener(new TouchConsumer());

        native_unified_ad_wrap = (NativeAdView) view.findViewById(R.id.native_unified_ad_wrap);
        ad_headline = (TextView) view.findViewById(R.id.ad_headline);
        // TextView only scrolls a marquee ellipsis while selected, so each text asset is marked
        // selected.
        ad_headline.setSelected(true);
        ad_body = (TextView) view.findViewById(R.id.ad_body);
        ad_body.setSelected(true);
        ad_call_to_action = (TextView) view.findViewById(R.id.ad_call_to_action);
        ad_call_to_action.setSelected(true);
        ad_icon = (ImageView) view.findViewById(R.id.ad_icon);
        mediaView = (MediaView) view.findViewById(R.id.media_view);

        ad_content_wrap = findViewById(R.id.ad_content_wrap);

        // The label closes through CloseClickListener whenever it is visible; continue_view gets
        // its closing listener only after the 3000 ms wait.
        dialog_x = findViewById(R.id.tap_to_continue_label);
        continue_view = findViewById(R.id.continue_view);
        dialog_x.setOnClickListener(new CloseClickListener());
        ad_progress = findViewById(R.id.on_resume_progress);
        next_icon = findViewById(R.id.next_icon);
        setVisibility(GONE);
    }

    /**
     * Call from the host's teardown so the NativeAd is destroyed.
     */
    public void onDestroy() {
        StopInvalidationHandler();
        destroyAds();


    }


    /**
     * Runs from the SDK's loaded callback. Asset views are registered and filled before
     * setNativeAd, which comes last; then adLoaded is set and the invalidation timer starts.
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
        // and is shown on the UI thread.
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
     * Hides the label and the overlay, then notifies onInterstitalShown followed by
     * onInterstitialClosed. The ad is not destroyed and adLoaded stays true, so it can be shown
     * again.
     */
    public void CloseInterstititial() {
        StopInvalidationHandler();
        dialog_x.setVisibility(GONE);

        adMobNativeFullScreenInterface.onInterstitalShown();

        setVisibility(GONE);

        adMobNativeFullScreenInterface.onInterstitialClosed();
    }
    /**
     * Progress indicator from init; visible during the first 3000 ms of ShowInterstitial.
     */
    View ad_progress;


    /**
     * Each call restarts the waiting state: label and overlay shown, progress visible, next icon
     * hidden, continue inactive, then after 3000 ms continue starts closing the overlay.
     */
    public void ShowInterstitial() {
        StopInvalidationHandler();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog_x.setVisibility(VISIBLE);
            }
        });

        // Called directly, so when the caller is off the UI thread the host can hear this before
        // the overlay is visible.
        adMobNativeFullScreenInterface.onInterstitalShown();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 ad_progress.setVisibility(VISIBLE);
                next_icon.setVisibility(INVISIBLE);
                 // The empty listener replaces any closing listener from an earlier show, so taps
                 // on continue_view do nothing until the delay ends.
                 continue_view.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View v) {

                     }
                 });

            }
        });
        // new Handler() binds to the calling thread's looper, which must exist; the body re-posts
        // to the UI thread so the view changes run there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ad_progress.setVisibility(GONE);
                        next_icon.setVisibility(VISIBLE);
                        continue_view.setOnClickListener(new CloseClickListener());

                    }
                });
            }
        },3000);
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
     * Used for the label from init and for continue_view once the 3000 ms wait ends.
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
     * After 59 minutes isNativeAdLoaded reports false, while nativeUnifiedAd stays until the next
     * LoadNativeAd or onDestroy.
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
     * Stores and binds the ad before onInterstitialLoaded, so isNativeAdLoaded is already true
     * inside that callback.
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
     * Acts only when an ad is held; otherwise adLoaded is left unchanged.
     */
    private void destroyAds() {
        if (nativeUnifiedAd != null) {
            nativeUnifiedAd.destroy();
            nativeUnifiedAd = null;
            adLoaded = false;
        }
    }
}
