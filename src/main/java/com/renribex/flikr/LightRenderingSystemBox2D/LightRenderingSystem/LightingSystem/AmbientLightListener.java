/*
 * Single-method callback taking a Color, registered through LMI's registerAmbientLightListener.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem;

import com.badlogic.gdx.graphics.Color;

public interface AmbientLightListener {
    void onAmbientLightChange(Color c);
}
