/*
 * Stand-in for MaxError of the AppLovin MAX SDK: only the type, since no stand-in load or show
 * fails.
 */
package com.applovin.mediation;

public interface MaxError {
}
