/*
 * Stand-in for MaxInterstitialAd of the AppLovin MAX SDK (com.applovin:applovin-sdk), which needs
 * its ad network at run time. A load answers on the main thread (onAdLoaded, then ready); showAd
 * puts the placeholder ad of the unit id full screen over the activity and reports it displayed,
 * and reports it hidden when the user closes it. A shown ad is used up until the next load.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.google.android.gms.ads.nativead.NativeAd;

public class MaxInterstitialAd {
    private final Activity activity;
    private final MaxAd ad;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.activity = activity;
        ad = new MaxAd(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        new NativeAd(ad.getAdUnitId()).showFullScreen(activity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onAdHidden(ad);
            }
        });
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    public void destroy() {
    }
}
