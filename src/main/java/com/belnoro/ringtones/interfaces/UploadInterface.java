/*
 * Controls an upload button's visibility and colour, and sets a sign-in title.
 */
package com.belnoro.ringtones.interfaces;

public interface UploadInterface {
    void showUploadButton();
    void hideUploadButton();
    void setUploadButtonColor(int color);

    void setSignInTitle(String title);
}
