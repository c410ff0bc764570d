package com.renribex.flikr.Helpers;

/**
 * TimeManager calls this only while timeElapsed is below duration. From then on the factor is
 * fixed at 1.
 */
public interface TimeEffectFunction {
    /**
     * Calculates the current time factor for a time effect.
     * @param initialTimeFactor The starting factor (e.g., 0.25 for slow-mo).
     * @param duration          Total duration of the effect.
     * @param timeElapsed       Time passed since effect started.
     * @return A time scaling factor between 0 and 1 (or beyond for speedup).
     */
    float TimeFunction(float initialTimeFactor, float duration, float timeElapsed);
}
