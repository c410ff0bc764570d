package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import edu.cornell.gdiac.graphics.SpriteBatch;

/**
 * Interface for GameDepthFrameBuffers.
 *
 * This class is used to avoid the lighting system object from accessing the GameDepthFrameBuffers class directly.
 * This interface should be implemented by the class that implements the light
 * rendering system outline seen in the Lighting System class.
 */
public interface GDFBI {
    /**
     * Buffer contents do not survive this call; the implementation frees every buffer and
     * allocates new ones at the given size.
     */
    void rebuild(int width, int height);
    void setCurrentDrawPhase(DrawPhase phase, SpriteBatch batch, Camera camera);
    void resetSpriteBatch();
    void endCurrentDrawPhase();
    void resetState();
    void setDrawDepth(float newDepth);

    FrameBuffer getDiffuse();
    FrameBuffer getNormals();
    FrameBuffer getEmissive();
    FrameBuffer getLight();
    FrameBuffer getBackground();

    /**
     * Each phase renders into its own buffer, and all buffers test against one shared depth
     * texture.
     */
    enum DrawPhase { Diffuse, Normals, Emissive };
}
