/*
 * Stand-in for VideoController of the Google Mobile Ads SDK: a placeholder ad has no video, so no
 * video callback is ever called.
 */
package com.google.android.gms.ads;

public class VideoController {
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
