package com.belnoro.ringtones.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Helpers shared by the screens.
 */
public class CommonMethods {

    /**
     * The file path behind a Uri: a file Uri's own path, or the file that a content Uri's provider
     * names in its data column. An empty string when there is none.
     */
    public static String getPath(Activity activity, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // a provider without a data column names no file
        }
        return "";
    }
}
