/*
 * Conversions for screen units and for showing a duration.
 */
package com.ixralio.ringtonemaker.Ringdroid;

import android.content.Context;

import com.ixralio.ringtonemaker.R;

public class Utils {

    public static float pxFromDp(Context context, float dp) {
        // For example, 10 dp at density 2.0 gives 20 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String makeShortTimeString(Context context, long secs) {
        // Hours, minutes and seconds are passed to either format; 3725 seconds gives 1, 2 and 5 to
        // the long one.
        int format = secs < 3600 ? R.string.durationformatshort : R.string.durationformatlong;
        return String.format(context.getString(format), secs / 3600, secs / 60 % 60, secs % 60);
    }
}
