/*
 * Stand-in for LoadAdError of the Google Mobile Ads SDK: only the type, since no stand-in load
 * fails.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
