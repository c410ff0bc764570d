/*
 * Simulates one particle that plays a single-row sprite-sheet animation once while moving with
 * constant velocity plus optional gravity, and goes inactive when its lifetime runs out. The
 * constructor loads the particle's own texture, and dispose frees it. init restarts the same
 * instance. update advances time, motion and frame. draw builds a centred transform and gets the
 * tint and scale from the function, using the share of lifetime that has elapsed.
 */
package com.renribex.flikr.Helpers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.utils.JsonValue;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.SpriteSheet;

public class AnimatedParticle {
    private final SpriteSheet animation;
    private final float animSpeed;
    private float currentAnimFrame;
    private final Affine2 transform;
    private final int animationFrames;
    private float posX;
    private float posY;
    private float velX;
    private float velY;
    private final boolean hasGravity;
    private final float gravity;
    private float rotation;
    private boolean active;
    private float timeSinceInit;
    private final float lifeTime;
    private final AnimatedParticleFunction colorFunction;
    private final Color originalColor;

    private static class DefaultParticleFunction implements AnimatedParticleFunction{
        @Override
        public Color particleColor(float alpha) {
            // Returns the shared Color.WHITE constant itself, so no tint is applied.
            return Color.WHITE;
        }

        @Override
        public float scaleX(float alpha) {
            return 1;
        }

        @Override
        public float scaleY(float alpha) {
            return 1;
        }
    }

    public AnimatedParticle(JsonValue constants) {
        this(constants, null);
    }

    /**
     * The JSON must provide spriteSheetPath, animSpeed, hasGravity, gravity and lifeTime.
     */
    public AnimatedParticle(JsonValue constants, AnimatedParticleFunction colorFunction){
        this(constants.getString("spriteSheetPath"), constants.getFloat("animSpeed"),
                constants.getBoolean("hasGravity"), constants.getFloat("gravity"), constants.getFloat("lifeTime"),
                colorFunction);
    }

    public AnimatedParticle(String spriteSheetPath, float animSpeed, boolean hasGravity, float gravity, float lifeTime,
                            AnimatedParticleFunction colorFunction) {
        Texture texture = new Texture(spriteSheetPath);
        // Frames are laid out in a single row of square cells
        animationFrames = texture.getWidth() / texture.getHeight();
        // Worked example: a 512×64 sheet gives 8 frames, and the integer division drops any
        // partial cell, so a 500×64 sheet gives 7.
        animation = new SpriteSheet().set(texture, 1, animationFrames);
        transform = new Affine2();
        this.animSpeed = animSpeed;
        this.hasGravity = hasGravity;
        this.gravity = gravity;
        this.lifeTime = lifeTime;
        originalColor = new Color();
        if(colorFunction == null){
            this.colorFunction = new DefaultParticleFunction();
        }
        else{
            this.colorFunction = colorFunction;
        }
    }

    /**
     * Every piece of per-run state is reset here, so the same instance can be started again after
     * it goes inactive.
     */
    public void init(float initialPosX, float initialPosY, float initialVelX, float initialVelY, float rotation){
        active = true;
        timeSinceInit = 0;
        posX = initialPosX;
        posY = initialPosY;
        velX = initialVelX;
        velY = initialVelY;
        this.rotation = rotation;
        currentAnimFrame = 0;
    }

    public void update(float dt){
        if(!active){
            return;
        }
        timeSinceInit += dt;
        // The lifetime is checked before the motion step, so the step that passes lifeTime does
        // not move the particle.
        if(timeSinceInit > lifeTime){
            active = false;
            return;
        }
        if(hasGravity){
            // Velocity is updated before position, so each step's gravity already affects that
            // step's movement.
            velY += gravity * dt;
        }
        posX += velX * dt;
        posY += velY * dt;
        currentAnimFrame += dt * animSpeed;
        // The frame advances by animSpeed per second and then holds on the last frame. Worked
        // example: with 8 frames and animSpeed 20, after 0.5 s the raw value 10 is clamped to 7.
        if(currentAnimFrame >= animationFrames - 1){
            currentAnimFrame = animationFrames - 1;
        }
    }

    public void draw(SpriteBatch batch){
        if(!active){
            return;
        }
        // Runs from 0 at init to 1 at the end of life. Worked example: with lifeTime 2 and 0.5 s
        // elapsed it is 0.25.
        float alpha = timeSinceInit/lifeTime;
        // The origin is the centre of one frame, so rotation and scale pivot around posX, posY.
        SpriteBatch.computeTransform(transform, animation.getRegionWidth() / 2f,
                animation.getRegionHeight() / 2f, posX,
                posY, rotation, colorFunction.scaleX(alpha), colorFunction.scaleY(alpha));
        // The cast truncates, so the frame shown is the floor of the fractional counter.
        animation.setFrame((int) currentAnimFrame);
        // The batch color is saved here and restored after drawing, so the particle's tint does
        // not leak into later draws.
        originalColor.set(batch.getColor());
        batch.setColor(colorFunction.particleColor(alpha));
        batch.draw(animation, transform);
        batch.setColor(originalColor);
    }

    public boolean getIsActive(){
        return active;
    }

    /** Frees the sprite sheet texture that the constructor loaded. */
    public void dispose(){
        animation.getTexture().dispose();
    }


}
