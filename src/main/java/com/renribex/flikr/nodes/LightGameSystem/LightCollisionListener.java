package com.renribex.flikr.nodes.LightGameSystem;

import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * Interface for a collision listener that responds to light and object collisions
 * in the Box2D physics system.
 */
public interface LightCollisionListener {
    /**
     * Called when a light ray collides with an object.
     *
     * @param lightObject The light object that collided
     * @param object      The object that was hit
     */
    void onLightCollision(LightObject lightObject, Fixture object);
}
