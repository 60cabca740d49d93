/*
 * Stand-in for VideoOptions of the Google Mobile Ads SDK: a placeholder ad has no video, so the
 * options change nothing.
 */
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
