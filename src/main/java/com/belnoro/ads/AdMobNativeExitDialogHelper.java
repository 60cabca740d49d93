/*
 * Holds at most one AdMob native ad at a time and shows it in a new full-screen dialog on the
 * activity given to the constructor. LoadAllInterstititalsOnStart fills nativeAd through an
 * AdLoader. CallInterstitial builds the dialog from that ad, or starts a load when none has
 * arrived yet. Every dismissal of the dialog reaches the listener's InterstitialClosed. The dialog
 * field keeps the latest dialog for isShowed and closeAdmobNative.
 */
package com.belnoro.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.belnoro.ringtones.R;

/**
 * ExitDialog's native ad: it loads one AdMob native ad and CallInterstitial shows it in the exit
 * dialog (admob_native_exit_dialog), whose Exit finishes the activity and Cancel closes it. Set
 * the listener before the first load.
 */
public class AdMobNativeExitDialogHelper {

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000007";

    /**
     * The host's callbacks: OnNativeOpened comes from the loader's onAdOpened, and
     * InterstitialClosed comes from the dialog's dismiss listener.
     */
    public interface InterstitialHelperInterface {
        void InterstitialClosed();

        void OnNativeOpened();

        void ImageUseInterstitialFinished();
    }

    private final Activity activityInstance;
    private InterstitialHelperInterface interstitialHelperInterface;
    /**
     * Null until a load succeeds. It is kept after showing, so it stays until a later load
     * replaces it.
     */
    private NativeAd nativeAd;
    private Dialog dialog;

    public AdMobNativeExitDialogHelper(Activity activity) {
        activityInstance = activity;
    }

    public void setInterstitialHelperInterface(InterstitialHelperInterface interstitialHelperInterface) {
        this.interstitialHelperInterface = interstitialHelperInterface;
    }

    /**
     * Each call builds a new AdLoader, and a successful load overwrites nativeAd with the newest
     * ad. A failed load reports nothing and leaves nativeAd as it was.
     */
    public void LoadAllInterstititalsOnStart() {
        new AdLoader.Builder(activityInstance, AD_UNIT_ID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        nativeAd = ad;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        interstitialHelperInterface.OnNativeOpened();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns true when a loaded ad is shown in the exit dialog; without one it starts a load and
     * returns false, so ExitDialog falls back to its banner.
     */
    public boolean CallInterstitial(Activity activity, String from) {
        if (nativeAd == null) {
            LoadAllInterstititalsOnStart();
            return false;
        }
        // A new dialog is built on each call, and the field then points to it, so isShowed and
        // closeAdmobNative act on the newest one.
        dialog = new Dialog(activityInstance, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.admob_native_exit_dialog);

        NativeAdView adView = dialog.findViewById(R.id.native_unified_ad_wrap);
        TextView headline = dialog.findViewById(R.id.ad_headline);
        TextView body = dialog.findViewById(R.id.ad_body);
        TextView callToAction = dialog.findViewById(R.id.ad_call_to_action);
        // The asset views are registered before setNativeAd so the SDK can tie clicks and
        // impressions to them.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
        adView.setNativeAd(nativeAd);

        // Exit closes the dialog and then ends the host activity.
        dialog.findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activityInstance.finish();
            }
        });
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // This runs for every way the dialog goes away: Exit, Cancel, closeAdmobNative or the back
        // key. Each of them tells the listener the ad closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                interstitialHelperInterface.InterstitialClosed();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * False before the first dialog is built, and after the latest one is dismissed.
     */
    public boolean isShowed() {
        return dialog != null && dialog.isShowing();
    }

    public void closeAdmobNative() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
