/*
 * Stand-in for MaxNativeAdView of the AppLovin MAX SDK: a plain view that inflates the binder's
 * layout; the stand-in loader writes the placeholder ad into its title, body and call-to-action
 * views.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        View.inflate(context, binder.layoutId, this);
    }

    void render(NativeAd ad) {
        ((TextView) findViewById(binder.titleTextViewId)).setText(ad.getHeadline());
        ((TextView) findViewById(binder.bodyTextViewId)).setText(ad.getBody());
        ((TextView) findViewById(binder.callToActionButtonId)).setText(ad.getCallToAction());
    }
}
