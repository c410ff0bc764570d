package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem;

import com.badlogic.gdx.utils.FloatArray;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;

/**
 * Light Shadow Manager Interface.
 */
public interface LSMI {


    // Update the shadow casting data for a light
    void updateShadowCastingData(Light light);

    /**
     * Returns the edges as a flat array of floats; the implementation sets how many values each
     * edge uses.
     */
    FloatArray getEdges();

}
