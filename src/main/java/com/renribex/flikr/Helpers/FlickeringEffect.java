package com.renribex.flikr.Helpers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Produces a flickering intensity between minIntensity and initialIntensity, plus a colour between
 * dim and bright. Call update each frame before reading either.
 */
public class FlickeringEffect {
    // === multi-frequency wave for a more natural flicker ===
    private float timeSlow;
    private float timeMid;
    private float timeFast;
    private final float timeSlowTimeFactor;
    private final float timeMidTimeFactor;
    private final float timeFastTimeFactor;

    // === randomized low-frequency noise for fake jitters ===
    private float noiseTarget;      // new target, re-rolled at random intervals
    private float noiseCurrent;     // smoothed value approaching the target
    private float noiseTimer;       // seconds until next target change
    private final float NOISE_MIN;
    private final float NOISE_MAX;

    // === occasional "gust" dips (wind gusts) ===
    private float gustTimer;        // seconds to next gust event
    private float gustContrib;      // current contribution (negative = dip), fades to 0
    private final float GUST_MIN;
    private final float GUST_MAX;
    private final float GUST_DEPTH; // how deep a gust dips (e.g., 0.6)
    private final float GUST_DECAY; // how fast gustContrib fades back to 0

    // === Flickering lighting colors ===
    private final Color workColor;
    private final Color brightColor;
    private final Color dimColor;

    // === Flickering Smoothing ===
    private float smoothedIntensity;
    private final float SMOOTH_SPEED;

    // === Flickering Properties ===
    private final float initialIntensity;
    private final float minIntensity;



    // === Optional Decay Processor ==
    private boolean isDecaying;
    private float decayAccumulator;
    private float decayDuration;
    private float initialDecayFactor;
    private float currentDecayFactor;
    private float targetDecayFactor;

    // === Optional listener logic for decay ===
    private DecayEndListener listener;


    // JsonConstructor
    // All parameters required.
    public FlickeringEffect(JsonValue constants){
        // Every key must be present. getFloat throws on a missing key, and both colour arrays need
        // at least four entries.
        this(
            constants.getFloat("initialIntensity"),
            constants.getFloat("minIntensityRatio"),
            constants.getFloat("noiseMinTime"),
            constants.getFloat("noiseMaxTime"),
            constants.getFloat("gustDepth"),
            constants.getFloat("gustDecay"),
            constants.getFloat("gustMinTime"),
            constants.getFloat("gustMaxTime"),
            constants.get("brightColor").asFloatArray(),
            constants.get("dimColor").asFloatArray(),
            constants.getFloat("smoothSpeed"),
            constants.getFloat("timeSlowTimeFactor"),
            constants.getFloat("timeMidTimeFactor"),
            constants.getFloat("timeFastTimeFactor")
        );
    }

    // Float Array Constructor
    public FlickeringEffect(float initialIntensity, float minIntensityRatio,
                            float NOISE_MIN, float NOISE_MAX, float GUST_DEPTH, float GUST_DECAY,
                            float GUST_MIN, float GUST_MAX, float[] bright,
                            float[] dim, float SMOOTH_SPEED,
                            float timeSlowTimeFactor, float timeMidTimeFactor, float timeFastTimeFactor){
        this(
            initialIntensity,
            minIntensityRatio,
            NOISE_MIN,
            NOISE_MAX,
            GUST_DEPTH,
            GUST_DECAY,
            GUST_MIN,
            GUST_MAX,
            new Color(bright[0], bright[1], bright[2], bright[3]),
            new Color(dim[0], dim[1], dim[2], dim[3]),
            SMOOTH_SPEED,
            timeSlowTimeFactor,
            timeMidTimeFactor,
            timeFastTimeFactor
        );
    }

    // Main Constructor
    public FlickeringEffect(float initialIntensity, float minIntensityRatio,
                            float NOISE_MIN, float NOISE_MAX, float GUST_DEPTH, float GUST_DECAY,
                            float GUST_MIN, float GUST_MAX, Color bright,
                            Color dim, float SMOOTH_SPEED,
                            float timeSlowTimeFactor, float timeMidTimeFactor, float timeFastTimeFactor) {
        this.NOISE_MAX = NOISE_MAX;
        this.NOISE_MIN = NOISE_MIN;

        this.GUST_MAX = GUST_MAX;
        this.GUST_MIN = GUST_MIN;
        this.GUST_DEPTH = GUST_DEPTH;
        this.GUST_DECAY = GUST_DECAY;

        // workColor is rewritten on every update and returned by getCurrentColor as the same
        // instance. Callers must copy it to keep a value.
        this.workColor = new Color();
        this.brightColor = new Color();
        this.dimColor = new Color();

        // The values are copied, so later changes to the caller's Color objects don't reach this
        // effect.
        this.brightColor.set(bright);
        this.dimColor.set(dim);

        this.SMOOTH_SPEED = SMOOTH_SPEED;

        this.timeSlowTimeFactor = timeSlowTimeFactor;
        this.timeMidTimeFactor = timeMidTimeFactor;
        this.timeFastTimeFactor = timeFastTimeFactor;

        this.initialIntensity = initialIntensity;

        smoothedIntensity = initialIntensity;
        // For example, an initialIntensity of 2 with a ratio of 0.4 gives a floor of 0.8.
        this.minIntensity = initialIntensity * minIntensityRatio;

        // Seed wave phases randomly so separate effects don't flicker identically
        this.timeSlow = MathUtils.random(0f, MathUtils.PI2);
        this.timeMid  = MathUtils.random(0f, MathUtils.PI2);
        this.timeFast = MathUtils.random(0f, MathUtils.PI2);

        // Seed randomized noise
        noiseCurrent = 0f;
        noiseTarget   = 0f;
        // Noise stays at 0 until this first random interval runs out.
        noiseTimer    = MathUtils.random(NOISE_MIN, NOISE_MAX);

        // Seed gust timing
        gustContrib = 0f;
        gustTimer   = MathUtils.random(GUST_MIN, GUST_MAX);
    }

    public void update(float dt){
        // === smooth multi-sine wave: scale factor to change the wave speed ===
        timeSlow += dt * timeSlowTimeFactor;
        timeMid  += dt * timeMidTimeFactor;
        timeFast += dt * timeFastTimeFactor;

        // phase modulation for a softer feel
        float a = MathUtils.sin(timeSlow);
        // The slow wave bends the mid wave's phase, and the mid wave bends the fast one. The
        // weights below add up to 1, so the wave stays within -1 to 1.
        float b = MathUtils.sin(timeMid  + 1.1f * a);
        float c = MathUtils.sin(timeFast + 1.6f * b);

        // === combine wave + randomness + gusts into a 't' value ===
        float wave = a * 0.15f + b * 0.55f + c * 0.30f; // smooth baseline feel to wave

        // randomized low-frequency noise (changes target periodically)
        noiseTimer -= dt;
        // At most one re-roll happens per frame, even if dt is longer than the interval.
        if (noiseTimer <= 0f) {
            noiseTarget = MathUtils.random(-1f, 1f);
            noiseTimer  = MathUtils.random(NOISE_MIN, NOISE_MAX);
        }
        // smooth toward new target (simple 1st order smoothing)
        float ka = 1f - (float)Math.exp(-dt * 18f);   // responsiveness for noise path
        noiseCurrent += (noiseTarget - noiseCurrent) * ka;

        // occasional gusts: downward spikes that recover
        gustTimer -= dt;
        if (gustTimer <= 0f) {
            // The dip is set, not added, so gusts that overlap never stack deeper than GUST_DEPTH.
            gustContrib = -GUST_DEPTH;                                // dip amount (negative)
            gustTimer   = MathUtils.random(GUST_MIN, GUST_MAX);
        }
        // decay towards 0 after a gust
        float kg = 1f - (float)Math.exp(-dt * GUST_DECAY);            // decay speed
        gustContrib += (0f - gustContrib) * kg;

        // compose and clamp to [-1, 1], then map to [0, 1]
        float t = wave * 0.7f + noiseCurrent * 0.3f + gustContrib;
        t = MathUtils.clamp(t, -1f, 1f);
        // For example, -1 maps to 0, 0 to 0.5, and 1 to 1.
        t = (t + 1f) * 0.5f;

        // === map to target intensity, then smooth toward it ===
        float targetIntensity = minIntensity + (initialIntensity - minIntensity) * t;
        // With t = 0.5, a floor of 0.8 and a peak of 2, the target is 1.4.
        float sk = 1f - (float)Math.exp(-dt * SMOOTH_SPEED);
        // The colour below follows the unsmoothed t, so it can change faster than the brightness
        // does.
        smoothedIntensity += (targetIntensity - smoothedIntensity) * sk;

        // === color lerp between dim/bright based on t so it looks like warm flame ===
        workColor.set(dimColor).lerp(brightColor, t);


        // === Decay Processor ===
        if (isDecaying){
            // Tick Timer
            decayAccumulator += dt;
            // End the Effect!
            if (decayAccumulator >= decayDuration){
                // After the end the factor stops applying and intensity returns to full. The
                // listener is told the target factor, and it may start a new decay.
                isDecaying = false;
                currentDecayFactor = 1;
                if (listener != null)
                    listener.onDecayEnd(targetDecayFactor);
            }
            // Process Decay
            else {
                // decayDuration is positive here, because a zero or negative duration already
                // ended at the check above.
                float progress = MathUtils.clamp(decayAccumulator / decayDuration, 0f, 1f);
                currentDecayFactor = MathUtils.lerp(initialDecayFactor, targetDecayFactor, progress);
            }
        }
    }

    /** Starts a decay of the intensity factor from initialDecayFactor to targetDecayFactor */
    public void addDecay(float duration, float initialDecayFactor, float targetDecayFactor){
        // Starting a new decay replaces a running one without notifying the listener.
        isDecaying = true;
        this.decayDuration = duration;
        this.initialDecayFactor = initialDecayFactor;
        this.currentDecayFactor = this.initialDecayFactor;
        this.decayAccumulator = 0;
        this.targetDecayFactor = targetDecayFactor;
    }

    /** Get Final Intensity to Render */
    public float getCurrentIntensity() {
        if (isDecaying){
            return smoothedIntensity * currentDecayFactor;
        }
        return smoothedIntensity;
    }

    /** Get Current Color */
    public Color getCurrentColor(){
        return workColor;
    }

    /** Set Listener */
    public void registerDecayListener(DecayEndListener listener) {
        this.listener = listener;
    }
}
