package com.renribex.flikr.LightRenderingSystemBox2D;

import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

/**
 * Abstract callback class for use with {@link LightColliderManagerBox2D}. Can be used to access ray information without exposing to internal box2d library.
 */
public abstract class BaseLightCollisionRayCastCallback implements RayCastCallback, QueryCallback{

    /**
     * Implement to do something before the start of detecting a ray.
     */
    public abstract void prepPerRay ();

    /**
     * Implement to do something after the finish of detecting a ray.
     */
    public abstract void endPerRay();

    /**
     * Checked after the overlap query at the light's origin; returning false skips the ray casts.
     */
    public boolean getContinueIllumination(){
        // By default the ray casts always run. An override can use what its reportFixture saw
        // during the overlap query at the light's origin.
        return true;
    }

}
