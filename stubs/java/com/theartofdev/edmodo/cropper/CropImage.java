/*
 * Stand-in for CropImage of the edmodo image cropper (com.theartofdev.edmodo:android-image-cropper),
 * which is not served: only the members the wallpaper screens call. Nothing in the app starts the
 * cropper, so no result with its request code arrives; a result reads the cropped image's Uri from
 * the returned intent's data.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 2031;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 2032;

    private CropImage() {
    }

    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data != null ? data.getData() : null,
                data != null ? (Exception) data.getSerializableExtra("error") : null);
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
