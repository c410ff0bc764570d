package com.renribex.flikr.Helpers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/**
 * Factors from active effects multiply. Two effects at 0.5 and 0.25 give dt × 0.125, and with no
 * effects dt is returned unchanged.
 */
public class TimeManager {

    public enum DefaultTimeEffectFunctions{
        LinearFallOff
    }

    /**
     * Inner class representing a single time effect.
     */
    private static class TimeEffect{
        final float duration;
        final float initialTimeFactor;
        final TimeEffectFunction timeFunction;
        float timeElapsed;
        boolean end;

        public TimeEffect(float duration, float initialTimeFactor, TimeEffectFunction timeFunction) {
            this.duration = duration;
            this.initialTimeFactor = initialTimeFactor;
            this.timeElapsed = 0;
            this.end = false;

            if (timeFunction == null){
                // With no function given, the factor stays at initialTimeFactor for the whole
                // duration.
                this.timeFunction = (initialFactor, dur, elapsed) -> initialTimeFactor;
            } else {
                this.timeFunction = timeFunction;
            }
        }

        /**
         * Updates the time effect. Returns the current scaling factor.
         */
        public float update(float dt){
            // Elapsed time counts raw dt, so durations are real time, not slowed time.
            timeElapsed += dt;
            // On its final frame an effect contributes a factor of 1, and the caller then removes
            // it.
            if (timeElapsed >= duration) {
                end = true;
                return 1.0f; // Reset to normal time.
            }
            return timeFunction.TimeFunction(initialTimeFactor, duration, timeElapsed);
        }

        public boolean getEnd() {
            return end;
        }
    }

    // List of active time effects.
    private final Array<TimeEffect> timeEffects;

    /**
     * Initializes an empty TimeManager.
     */
    public TimeManager(){
        this.timeEffects = new Array<>();
    }

    /**
     * Updates all active time effects and calculates the final time factor.
     * Returns dt scaled by the combined factor of all active effects.
     */
    public float update(float dt){
        float timeEffectAccumulator = 1f;

        // Process each effect in reverse order (for safe removal).
        for (int i = timeEffects.size - 1; i >= 0; i--) {
            // Walking backwards lets removeIndex shift only entries that have already been
            // visited.
            timeEffectAccumulator *= timeEffects.get(i).update(dt);
            if (timeEffects.get(i).getEnd()) {
                timeEffects.removeIndex(i);
            }
        }

        return dt * timeEffectAccumulator;
    }

    /**
     * Adds a new time effect with a constant time factor.
     */
    public void addTimeEffect(float duration, float initialTimeFactor){
        addTimeEffect(duration, initialTimeFactor, (TimeEffectFunction) null);
    }

    /**
     * Adds a new time effect with a predefined default function.
     */
    public void addTimeEffect(float duration, float initialTimeFactor, DefaultTimeEffectFunctions type){
        // type must not be null, because switching on a null enum throws.
        TimeEffectFunction function = null;

        switch (type){
            case LinearFallOff:
                function = new LinearFallOffTimeFunction();
                break;
        }

        addTimeEffect(duration, initialTimeFactor, function);
    }

    /**
     * Adds a new time effect with a custom time function.
     */
    public void addTimeEffect(float duration, float initialTimeFactor, TimeEffectFunction timeFunction){
        timeEffects.add(new TimeEffect(duration, initialTimeFactor, timeFunction));
    }

    /** Default linear fall-off time effect function. */
    public static class LinearFallOffTimeFunction implements TimeEffectFunction {
        /**
         * Interpolates linearly from initial factor to 1 (normal speed).
         */
        @Override
        public float TimeFunction(float initialTimeFactor, float duration, float timeElapsed) {
            // For example, an initial factor of 0.25 over 2 s gives 0.625 after 1 s.
            return MathUtils.lerp(initialTimeFactor, 1f, timeElapsed / duration);
        }
    }
}
