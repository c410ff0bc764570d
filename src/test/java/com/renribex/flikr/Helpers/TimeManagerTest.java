/*
 * Checks that the time manager multiplies each frame's delta by the factors of all running
 * effects, drops an effect once enough time has passed, and eases a linear fall-off effect back
 * toward normal speed.
 */
package com.renribex.flikr.Helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeManagerTest {
    @Test
    void activeFactorsMultiplyUntilEachEffectEnds() {
        TimeManager time = new TimeManager();
        assertEquals(0.1f, time.update(0.1f), 1e-6f);
        time.addTimeEffect(1f, 0.5f);
        time.addTimeEffect(2f, 0.25f);
        // Both effects run here: 0.5 × 0.25 = 0.125 of the delta.
        assertEquals(0.1f * 0.125f, time.update(0.1f), 1e-6f);
        // The first effect ends here, the second still slows.
        assertEquals(0.25f, time.update(1f), 1e-6f);
        assertEquals(1f, time.update(1f), 1e-6f);
        assertEquals(0.5f, time.update(0.5f), 1e-6f);
    }

    @Test
    void linearFallOffRisesToNormalSpeed() {
        TimeManager time = new TimeManager();
        time.addTimeEffect(2f, 0.25f, TimeManager.DefaultTimeEffectFunctions.LinearFallOff);
        // 0.625 lies halfway between 0.25 and 1, the factor one second into a two-second effect.
        assertEquals(0.625f, time.update(1f), 1e-6f);
    }
}
