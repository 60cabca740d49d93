/*
 * Stand-in for MaxAdRevenueListener of the AppLovin MAX SDK: told when a stand-in ad shows (it
 * earns nothing).
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
