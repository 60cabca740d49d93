/*
 * Stand-in for NativeAd of the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
 * which needs its ad network and Google Play services at run time. A placeholder ad is made from
 * its ad unit id: a headline, a body and a call to action, with no icon and no video. The other ad
 * stand-ins (banner, app-open, AppLovin) show this same placeholder.
 */
package com.google.android.gms.ads.nativead;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final String adUnitId;
    private final MediaContent mediaContent = new MediaContent();

    public NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Placeholder ad for unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void destroy() {
    }

    /**
     * Stand-in only (not an SDK member): shows this placeholder full screen over the activity, the
     * way a full-screen ad shows, until a tap or Back closes it; onClosed then runs.
     */
    public void showFullScreen(Activity activity, DialogInterface.OnDismissListener onClosed) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView text = new TextView(activity);
        text.setText(getHeadline() + "\n" + getBody() + "\n\n" + getCallToAction());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(text);
        dialog.setOnDismissListener(onClosed);
        dialog.show();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
