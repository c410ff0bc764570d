package com.renribex.flikr.nodes.GameObject;

import com.renribex.flikr.particleSystem.CPUParticleSystem;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.Obstacle;

/**
 * Game Object Interface
 *
 * <p>
 * This is the main interface for all Game Objects, including anything from structures to players
 *
 */
public interface GOI {
    // default rotation amount an object will rotate
    public static final float defaultRotation = 0.01f;

    /**
     * These are the kinds of object that CreateGameObjectListener.createGameObject can be asked to
     * build.
     */
    public enum SpawnableObjects {
        /**
         * LightBulb is the only spawnable type; a listener receiving a new constant would have to
         * handle it too.
         */
        LightBulb
    }

    /**
     * Updates the object.
     *
     * @param dt
     */
    public void update(float dt);

    /**
     * Gets the object for this sprite.
     *
     * @return object
     */
    public Obstacle getObstacle();

    /**
     * Returns the x position of the object in the physics system's coordinates
     *
     * @return
     */
    public float getBoxPosX();

    /**
     * Returns the y position of the object in the physics system's coordinates
     *
     * @return
     */
    public float getBoxPosY();

    /**
     * Returns the x pixel position of the object in the world's coordinates
     *
     * @return
     */
    public float getWorldPosX();

    /**
     * Returns the y pixel position of the object in the world's coordinates
     *
     * @return
     */
    public float getWorldPosY();

    /**
     * Returns the sprite's x velocity
     *
     * @return x velocity
     */
    public float getVelX();

    /**
     * Returns the sprite's y velocity
     *
     * @return y velocity
     */
    public float getVelY();

    /**
     * This methods applies a force on the GameObject's position
     *
     * @param moveX
     * @param moveY
     */
    public void applyForce(float moveX, float moveY);

    /**
     * This methods applies an impulse force on the GameObject's position
     *
     * @param moveX
     * @param moveY
     */
    public void applyImpulse(float moveX, float moveY);

    /**
     * Draws this GameObject
     *
     * @param sb
     */
    public void draw(SpriteBatch sb);

    /**
     * draws the normals of the object.
     *
     * @param sb
     */
    public void drawNormals(SpriteBatch sb);

    /**
     * draws emissive textures of the object.
     *
     * @param sb
     */
    public void drawEmissive(SpriteBatch sb);

    /**
     * draws the objects obstacle outline
     *
     * @param sb
     */
    public void drawDebug(SpriteBatch sb);

    /**
     * Moves the GameObject to x and y
     *
     * @param x
     * @param y
     */
    public void setPosition(float x, float y);


    /**
     * disposes the object, clearing memory.
     */
    public void dispose();

    /**
     * Sets up object for editor purposes
     */
    public void setEditing();

    /**
     * True if object has been changed by gameobjects/editor
     * @return
     */
    public boolean getDirty();

    /**
     * Set dirty to true, representing that the object has been changed
     */
    public void setDirty();

    /**
     * Returns the width of the object
     * @return
     */
    public float getWidth();

    /**
     * Returns the height of the object
     * @return
     */
    public float getHeight();

    /**
     * all GameObjects override this method if it needs to spawn particles
     */
    public void spawnParticles(CPUParticleSystem cps);




    /**
     * Set rotation to angle of rotation in radians.
     * @param angle
     */
    void setRotation(float angle);

    /**
     * Create a delta movement by changing angle by rotationDirection
     * @param rotationDirection 1 for positive rotation, -1 for negative rotation.
     */
    void deltaRotation(int rotationDirection);

    /**
     * This is the direction deltaRotation uses: 1 for positive and -1 for negative. Each step
     * turns by defaultRotation radians, so 100 steps of 0.01 make about 1 radian.
     */
    int getRotationDirection();
}
