/*
 * Draws a trail of earlier frames of a moving sprite, keeping them in a fixed-size ring buffer of
 * slots whose class is chosen once by the draw mode. addFrame advances the ring index, restarts
 * that slot's lifetime and stores the frame in it. update ages the slots only when lifetimes are
 * on. draw walks from the newest frame to the oldest, tints each one through the color function,
 * then restores the batch color. The addFrame overload used must match the draw mode, and only an
 * assert checks this.
 */
package com.renribex.flikr.Helpers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.SpriteSheet;

public class AfterImageTrail {

    /**
     * One slot of the ring. The base setFrame overloads do nothing, so each subclass overrides
     * only the overload for its own mode.
     */
    private abstract class AfterImage {
        boolean isActive = true;

        float lifeTime;

        /**
         * Once lifeTime drops below 0 the slot stops drawing, and it stays that way until
         * handleLifeTime reactivates it for a new frame.
         */
        void update(float dt){
            if(!isActive){
                return;
            }
            lifeTime -= dt;
            if(lifeTime < 0){
                isActive = false;
            }
        }

        /**
         * Worked example: with trailLifeTime 0.5 and 0.2 s elapsed, lifeTime is 0.3 and the ratio
         * passed on is 0.3 / 0.5 = 0.6.
         */
        void draw(SpriteBatch batch, int trailIndex){
            if(!isActive){
                return;
            }
            // The first argument is the share of life left, from 1 for a fresh image down to 0,
            // and 1 for an image that never expires. trailIndex 0 is the newest image.
            batch.setColor(colorFunction.trailColor(hasLifeTime ? lifeTime/trailLifeTime : 1f, trailIndex));
            draw(batch);
        }
        abstract void draw(SpriteBatch spriteBatch);
        void setFrame(SpriteSheet animation, Affine2 transform) {}
        void setFrame(Texture texture, float textureCornerX, float textureCornerY, float originX, float originY,
                      float width, float height, float scaleX, float scaleY, float rotation, int srcX, int srcY,
                      int srcWidth, int srcHeight, boolean flipX, boolean flipY) {}
    }

    public enum TrailDrawMode {
        SpriteSheet,
        Texture,
    }

    /**
     * Keeps its own SpriteSheet and Affine2 objects, filled through set, rather than holding the
     * caller's references.
     */
    private class SpriteSheetAfterImage extends AfterImage {
        final SpriteSheet animation = new SpriteSheet();
        final Affine2 transform = new Affine2();
        @Override
        void setFrame(SpriteSheet animation, Affine2 transform) {
            this.animation.set(animation);
            this.transform.set(transform);
        }

        @Override
        void draw(SpriteBatch spriteBatch) {
            spriteBatch.draw(animation, transform);
        }
    }

    /**
     * Holds the caller's Texture reference plus every draw parameter, so that texture must stay
     * alive for as long as the trail can draw it.
     */
    private class TextureAfterImage extends AfterImage {
        Texture texture;
        float textureCornerX;
        float textureCornerY;
        float originX;
        float originY;
        float width;
        float height;
        float scaleX;
        float scaleY;
        float rotation;
        int srcX;
        int srcY;
        int srcWidth;
        int srcHeight;
        boolean flipX;
        boolean flipY;
        @Override
        void setFrame(Texture texture, float textureCornerX, float textureCornerY, float originX, float originY,
                      float width, float height, float scaleX, float scaleY, float rotation, int srcX, int srcY,
                      int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
            this.texture = texture;
            this.textureCornerX = textureCornerX;
            this.textureCornerY = textureCornerY;
            this.originX = originX;
            this.originY = originY;
            this.width = width;
            this.height = height;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotation = rotation;
            this.srcX = srcX;
            this.srcY = srcY;
            this.srcWidth = srcWidth;
            this.srcHeight = srcHeight;
            this.flipX = flipX;
            this.flipY = flipY;
        }

        @Override
        void draw(SpriteBatch spriteBatch) {
            spriteBatch.draw(texture, textureCornerX, textureCornerY, originX, originY,
                    width, height, scaleX, scaleY, rotation, srcX, srcY, srcWidth, srcHeight, flipX, flipY);
        }
    }

    /**
     * Gives white with alpha equal to the lifetime ratio, so images fade out linearly. The same
     * Color object is reused and returned on every call.
     */
    private static class DefaultFunction implements TrailFunction{

        Color color = new Color();
        @Override
        public Color trailColor(float lifetimeRatio, int trailIndex) {
            return color.set(1,1,1,lifetimeRatio);
        }
    }

    private final AfterImage[] trail;
    /**
     * addFrame advances this index before writing, so it starts at -1 and the first frame goes
     * into slot 0. At -1 nothing is drawn.
     */
    private int mostRecentTrailIndex = -1;
    /**
     * Set when the index first wraps back to 0. From then on every slot holds a frame, and draw
     * also visits the slots past the index.
     */
    private boolean reachedFullLength;
    private final boolean hasLifeTime;
    private final float trailLifeTime;
    private final TrailDrawMode drawMode;
    private final Color initialColor;
    private final TrailFunction colorFunction;

    public AfterImageTrail (int maxTrailLength, TrailDrawMode drawMode, boolean hasLifeTime, float lifeTime) {
        this(maxTrailLength, drawMode, hasLifeTime, lifeTime, null);
    }

    public AfterImageTrail(int maxTrailLength, TrailDrawMode drawMode, boolean hasLifeTime, float lifeTime,
                           TrailFunction colorFunction){
        this.drawMode = drawMode;
        this.hasLifeTime = hasLifeTime;
        trailLifeTime = lifeTime;
        initialColor = new Color();
        // maxTrailLength must be at least 1. With 0 slots, the first addFrame indexes an empty
        // array.
        trail = new AfterImage[maxTrailLength];
        for (int i = 0; i < trail.length; i++) {
            switch (drawMode) {
                case Texture:
                    trail[i] = new TextureAfterImage();
                    break;
                case SpriteSheet:
                    trail[i] = new SpriteSheetAfterImage();
                    break;
            }
        }
        if(colorFunction == null){
            this.colorFunction = new DefaultFunction();
        }
        else{
            this.colorFunction = colorFunction;
        }
    }

    /**
     * When lifetimes are off, slots never expire, and each stored frame is drawn until it is
     * overwritten or reset is called.
     */
    public void update(float dt){
        if(hasLifeTime){
            for (AfterImage afterImage : trail) {
                afterImage.update(dt);
            }
        }
    }

    public void draw(SpriteBatch batch){
        // The batch color is saved here because each image below overwrites it with its own tint.
        initialColor.set(batch.getColor());
        int trailIndex = 0;
        // Draw from the most recent image backwards, wrapping around the ring buffer once it is full
        for (int i = mostRecentTrailIndex; i >= 0; i--) {
            trail[i].draw(batch, trailIndex);
            trailIndex++;
        }
        // Worked example: with 4 slots, the index at 1 and the ring full, slots 1 and 0 are drawn
        // first, then slots 3 and 2, with trailIndex running from 0 to 3.
        if(reachedFullLength){
            for (int i = trail.length - 1; i > mostRecentTrailIndex; i--) {
                trail[i].draw(batch, trailIndex);
                trailIndex++;
            }
        }
        batch.setColor(initialColor);
    }

    public void addFrame(SpriteSheet animation, Affine2 transform){
        assert(drawMode != TrailDrawMode.Texture);
        // The index must advance first, because handleLifeTime and setFrame both write to the slot
        // it points at.
        handleIndices();
        handleLifeTime();
        trail[mostRecentTrailIndex].setFrame(animation, transform);
    }

    public void addFrame(Texture texture, float textureCornerX, float textureCornerY, float originX, float originY,
                         float width, float height, float scaleX, float scaleY, float rotation, int srcX, int srcY,
                         int srcWidth, int srcHeight, boolean flipX, boolean flipY){
        assert(drawMode != TrailDrawMode.SpriteSheet);
        handleIndices();
        handleLifeTime();
        trail[mostRecentTrailIndex].setFrame(texture, textureCornerX, textureCornerY, originX, originY,
                width, height, scaleX, scaleY, rotation, srcX, srcY, srcWidth, srcHeight, flipX, flipY);
    }

    /**
     * Revives a slot that may have expired and restarts its countdown at the full trail lifetime.
     */
    private void handleLifeTime(){
        if(hasLifeTime){
            trail[mostRecentTrailIndex].isActive = true;
            trail[mostRecentTrailIndex].lifeTime = trailLifeTime;
        }
    }

    /**
     * Worked example with 3 slots: the index moves -1, 0, 1, 2, then 3 wraps to 0 and marks the
     * ring as full.
     */
    private void handleIndices(){
        mostRecentTrailIndex++;
        if(mostRecentTrailIndex >= trail.length){
            mostRecentTrailIndex = 0;
            reachedFullLength = true;
        }
    }

    /**
     * Only the indices are rewound, and stored images are kept but not drawn. New frames fill the
     * slots again from slot 0.
     */
    public void reset(){
        mostRecentTrailIndex = -1;
        reachedFullLength = false;
    }
}
