package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem;

import com.badlogic.gdx.graphics.Color;

/**
 * A listener that can listen to the changes in the PostProcessing Variables and respond to them.
 */


public interface PostProcessListener {

    void onSaturationChange(float newSaturation);
    void onBrightnessChange(float newBrightness);
    /**
     * All three colors are always passed together, including once when the listener registers.
     */
    void onLiftGammaGainChange(Color lift, Color gamma, Color gain);

}
