/*
 * Declares the light renderer's operations: resizing, bloom and normal toggles, and drawing lights
 * for a camera.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem;

import com.badlogic.gdx.graphics.Camera;

/**
 * Interface for the light rendering system.
 */
public interface LRI {
    void rebuild(int screenWidth, int screenHeight);
    void setUseBloom(boolean useBloom);
    void setUseNormals(boolean useNormals);
    void drawLights(Camera camera);
}
