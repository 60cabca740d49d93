/*
 * Stand-in for AdError of the Google Mobile Ads SDK: only the type, since no stand-in load or
 * show fails.
 */
package com.google.android.gms.ads;

public class AdError {
}
