/*
 * Converts between Date and text in the pattern yyyy-MM-dd HH:mm:ss, using the default time zone
 * and locale; both directions return null for null input, and parsing also returns null for text
 * that doesn't match.
 */
package com.belnoro.ringtones.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter {
    public static Date fromTimestamp(String s) {
        // A new SimpleDateFormat is made per call, because that class is not thread-safe when
        // shared.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(s !=null) {
            try {
                return  format.parse(s);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("tst: crash", "fromTimestamp: ",  e);
            }
            return null;
        }else {
            return null;
        }
    }

    public static String dateToTimestamp(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return date == null ? null : format.format(date);
    }
}
