/*
 * Stand-in for MaxAd of the AppLovin MAX SDK (com.applovin:applovin-sdk), which needs its ad
 * network at run time: a placeholder ad of one ad unit, which earns nothing.
 */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getRevenue() {
        return 0;
    }
}
