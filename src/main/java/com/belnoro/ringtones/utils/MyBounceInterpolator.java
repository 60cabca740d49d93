package com.belnoro.ringtones.utils;

import android.view.animation.Interpolator;

/**
 * A damped spring: overshoots and settles on 1 with the given amplitude (how fast the swing dies
 * down) and frequency (how many swings).
 */
public class MyBounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
