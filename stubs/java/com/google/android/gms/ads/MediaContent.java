/*
 * Stand-in for MediaContent of the Google Mobile Ads SDK: a placeholder ad has no video, so its
 * controller never plays.
 */
package com.google.android.gms.ads;

public class MediaContent {
    private final VideoController videoController = new VideoController();

    public VideoController getVideoController() {
        return videoController;
    }
}
