package com.renribex.flikr.nodes.GameObject;

import com.badlogic.gdx.physics.box2d.World;
import com.renribex.flikr.particleSystem.CPUParticleSystem;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.physics2.Obstacle;

/**
 * Game Object
 *
 * <p>
 * This is the base class for all Game Objects, including anything from structures to players
 *
 */
public abstract class GameObject implements GOI{

    /*physics object of this game object*/
    protected Obstacle obstacle;
    /**
     * BatteryObject declares its own private world field, which hides this one inside that class.
     */
    protected World world;
    /** width and height, if a texture is needed.**/
    protected int width = 0;
    /**
     * Width and height are stored as int pixels and widened to float by getWidth and getHeight; 0
     * means no size was set.
     */
    protected int height = 0;
    /** true if dirty **/
    protected boolean dirty = false;

    /**
     * The cached sine and cosine change only in setRotation, not when the physics step turns the
     * body.
     */
    protected float sinRotation;
    protected float cosRotation;
    /**
     * Nothing in this class assigns it, so it reads 0 unless a subclass sets it.
     */
    protected int rotationDirection;


    /**
     * This does nothing by default; subclasses override it when they need per-frame work.
     */
    public void update(float dt) {}

    /**
     * Gets the object for this sprite.
     *
     * @return object
     */
    @Override
    public Obstacle getObstacle() {
        return obstacle;
    }

    /**
     * Returns the x position of the object in the physics system's coordinates
     *
     * @return
     */
    @Override
    public float getBoxPosX() {
        // This and the getters below read the Box2D body directly, so obstacle and its body must
        // exist before they are called.
        return obstacle.getBody().getPosition().x;
    }

    /**
     * Returns the y position of the object in the physics system's coordinates
     *
     * @return
     */
    @Override
    public float getBoxPosY() {
        return obstacle.getBody().getPosition().y;
    }

    /**
     * Returns the sprite's x velocity
     *
     * @return x velocity
     */
    @Override
    public float getVelX() {
        return obstacle.getBody().getLinearVelocity().x;
    }

    /**
     * Returns the sprite's y velocity
     *
     * @return y velocity
     */
    @Override
    public float getVelY() {
        return obstacle.getBody().getLinearVelocity().y;
    }

    /**
     * This methods applies a force on the GameObject's position
     *
     * @param moveX
     * @param moveY
     */
    @Override
    public void applyForce(float moveX, float moveY) {
        // The force is applied at the body's own position, and the last argument wakes the body so
        // a sleeping one still responds.
        obstacle.getBody()
                .applyForce(moveX, moveY, obstacle.getBody().getPosition().x, obstacle.getBody().getPosition().y, true);
    }

    /**
     * This methods applies an impulse force on the GameObject's position
     *
     * @param moveX
     * @param moveY
     */
    @Override
    public void applyImpulse(float moveX, float moveY) {
        // Unlike applyForce, which acts over a step, an impulse changes velocity at once; the
        // point and wake rules are the same.
        obstacle.getBody()
                .applyLinearImpulse(moveX, moveY, obstacle.getBody().getPosition().x, obstacle.getBody().getPosition().y,
                        true);
    }

    /**
     * Moves the GameObject to x and y
     *
     * @param x
     * @param y
     */
    @Override
    public void setPosition(float x, float y) {
        // The obstacle takes physics coordinates here, not pixels.
        obstacle.setPosition(x,y);
    }

    @Override
    public boolean getDirty() {
        return dirty;
    }

    @Override
    public void setDirty() {
        dirty = true;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    /**
     * Returns the x pixel position of the object in the world's coordinates
     *
     * @return
     */
    @Override
    public float getWorldPosX() {
        // Physics position times units gives pixels: x = 2 with 64 units is pixel 128.
        return obstacle.getBody().getPosition().x * obstacle.getPhysicsUnits();
    }

    /**
     * Returns the y pixel position of the object in the world's coordinates
     *
     * @return
     */
    @Override
    public float getWorldPosY() {
        return obstacle.getBody().getPosition().y * obstacle.getPhysicsUnits();
    }

    @Override
    public void drawNormals(SpriteBatch sb) {

    }

    @Override
    public void drawEmissive(SpriteBatch sb) {

    }

    //Dummy method for game objects that don't need particles
    @Override
    public void spawnParticles(CPUParticleSystem cps) { }

    /**
     * Set rotation to angle of rotation in radians.
     * @param angle
     */
    public void setRotation(float angle) {
        // This keeps the current position and replaces only the angle, in radians.
        obstacle.getBody().setTransform(obstacle.getX(), obstacle.getY(), angle);
        // The trig values are cached so callers can reuse them without calling cos and sin again.
        cosRotation = (float)Math.cos(angle);
        sinRotation = (float)Math.sin(angle);
    }

    /**
     * Create a delta movement by changing angle by rotationDirection
     * @param rotationDirection 1 for positive rotation, -1 for negative rotation.
     */
    public void deltaRotation(int rotationDirection) {
        // Direction 1 turns +0.01 rad and -1 turns -0.01 rad; other values scale the step, so 3
        // turns 0.03 rad.
        setRotation(obstacle.getAngle() + rotationDirection * defaultRotation);
    }

    public int getRotationDirection() {
        return rotationDirection;
    }

}
