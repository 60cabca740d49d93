/*
 * Stand-in for MaxAdViewAdListener of the AppLovin MAX SDK (banner and MREC listeners).
 */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
