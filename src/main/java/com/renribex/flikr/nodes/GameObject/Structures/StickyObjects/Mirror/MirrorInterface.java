/*
 * Lets mirrors be updated each frame, hit by a light object and disposed; fixes a step angle.
 */
package com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.Mirror;

import com.badlogic.gdx.math.MathUtils;
import com.renribex.flikr.nodes.LightGameSystem.LightObject;

public interface MirrorInterface {

    /**
     * A quarter of pi, or 45 degrees.
     */
    float STEP_ANGLE = (float) (MathUtils.PI/4.0);

    void update(float dt);
    void activateLight(LightObject l);
    void dispose();

}
