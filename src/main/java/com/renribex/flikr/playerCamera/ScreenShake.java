/*
 * Produces smooth camera offsets from a trauma level. addTrauma raises trauma, capped at 1, and
 * update, called each frame, turns it into x and y offsets from value noise scaled by trauma
 * squared, then lets trauma fall linearly. PlayerCamera reads the offsets only while isShaking
 * holds.
 */
package com.renribex.flikr.playerCamera;

import com.badlogic.gdx.math.MathUtils;

public class ScreenShake {
    private float trauma;
    private float traumaDecayTimeFactor;
    private float shakeTime;
    private static final float SHAKE_TIME_FACTOR = 20f; // Bigger multiplies shake speed
    private float maxTranslateX;
    private float maxTranslateY;
    private static final float SEED_X = 0;
    /**
     * Sampling y 100 noise cells away from x keeps the two axes from moving in lockstep.
     */
    private static final float SEED_Y = 100;
    private float shakeX;
    private float shakeY;

    public ScreenShake() {
        this.trauma = 0;
        this.traumaDecayTimeFactor = 1f;
        this.shakeTime = 0;
        this.maxTranslateX = 25;
        this.maxTranslateY = 25;
    }

    public void addTrauma(float amount) {
        trauma = Math.min(1f, trauma + amount);
    }

    public void update(float dt) {
        if (trauma <= 0f) {
            shakeX = 0f;
            shakeY = 0f;
            return;
        }
        // Squaring keeps small trauma gentle: trauma 0.5 gives a quarter of the 25 unit maximum.
        float shake = trauma * trauma;
        shakeTime += dt * SHAKE_TIME_FACTOR;
        // Calculate offsets using smoothed value noise
        shakeX = maxTranslateX * shake * smoothNoise(shakeTime + SEED_X);
        shakeY = maxTranslateY * shake * smoothNoise(shakeTime + SEED_Y);
        // Trauma decays over time
        trauma = Math.max(0f, trauma - traumaDecayTimeFactor * dt);
    }

    private float smoothNoise(float t) {
        // Truncation acts as floor since shakeTime never goes below zero; t 2.5 blends the values
        // at 2 and 3 evenly.
        int i = (int) t;
        float fraction = t - i;
        float startValue = pseudoRandom(i);
        float endValue = pseudoRandom(i + 1);
        // Smoothstep interpolation
        float smoothStep = fraction * fraction * (3f - 2f * fraction);
        return MathUtils.lerp(startValue, endValue, smoothStep);
    }

    private float pseudoRandom(int n) {
        n = (n << 13) ^ n;
        // Masking to 31 bits and dividing by 2^30 gives 0 up to nearly 2, so the result lies in
        // (-1, 1].
        return (1f - ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 1073741824f);
    }

    public boolean isShaking() {
        return trauma > 0f;
    }

    public float getShakeX() {
        return shakeX;
    }

    public float getShakeY() {
        return shakeY;
    }
}
