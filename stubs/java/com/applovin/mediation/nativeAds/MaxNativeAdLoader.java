/*
 * Stand-in for MaxNativeAdLoader of the AppLovin MAX SDK, which needs its ad network at run time.
 * A load answers on the main thread: the placeholder ad of the unit id is written into the given
 * view and the listener gets onNativeAdLoaded.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.nativead.NativeAd;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final MaxNativeAdView view) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.render(new NativeAd(adUnitId));
                listener.onNativeAdLoaded(view, new MaxAd(adUnitId));
            }
        });
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
    }
}
