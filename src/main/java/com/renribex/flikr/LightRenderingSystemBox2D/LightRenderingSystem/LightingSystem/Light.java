/*
 * Holds the mutable state of one light: position, depth, radius, tint, intensity, shadow and
 * rendering flags, an optional polygon mask and a deletion mark. Most members are plain accessors.
 * The logic lives in two places. getMaskVertices shifts a local mask by the light's position into
 * a reused buffer, and getIntensityAtPoint gives a quadratic falloff that reaches zero at the
 * radius. Subclasses assign the type field and may override both methods, as LightWithRotation and
 * ConeLight do.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;

public class Light {
    /**
     * Left null here; each subclass constructor shown assigns it, so a plain Light reports a null
     * type.
     */
    protected LMI.LightType type;
    protected boolean isActive; // To determine if the light will be drawn
    protected boolean castShadow;
    protected float shadowColor;
    protected boolean castBackgroundShadow;
    protected float posX, posY, depth;
    protected boolean useDepth;
    protected float radius;
    protected Color tint;
    protected float intensity;
    /**
     * Flat x,y pairs; when isLocal is set they are offsets from posX and posY rather than world
     * coordinates.
     */
    protected FloatArray maskVertices;
    protected ShortArray maskIndices;
    /**
     * Scratch buffer for translated local masks, created lazily by setMask and refilled on every
     * getMaskVertices call.
     */
    protected FloatArray auxMaskVertices;
    protected boolean hasMask;
    protected boolean isLocal;
    protected float maskColor;
    private boolean isInverse;
    /**
     * Not set in the constructor, so it starts false by Java's field default.
     */
    protected boolean isEmissive;
    private short transparentMask;
    private boolean hasCustomTransparentMask;
    protected boolean illuminateWhileOverlapped;
    protected float originOffsetX;
    protected float originOffsetY;

    public boolean renderThisFrame;

    private boolean markForDeletion;

    public Light(float posX, float posY, float radius, Color tint, float intensity) {
        this.posX = posX;
        this.posY = posY;
        this.depth = 0.0f;
        this.radius = radius;
        // Copies the components into a Color owned by this light, so later changes to the caller's
        // Color do not reach it.
        this.tint = new Color();
        this.tint.set(tint);
        this.intensity = intensity;
        this.hasMask = false;
        this.isActive = true;
        this.castShadow = true;
        this.castBackgroundShadow = false;
        this.markForDeletion = false;
        this.useDepth = true;
        this.isInverse = false;
        this.originOffsetX = 0f;
        this.originOffsetY = 0f;
        this.renderThisFrame = true;
        this.maskColor = 0;
        this.shadowColor = 0;
        this.illuminateWhileOverlapped = true;
    }

    /**
     * Keeps references to the given arrays rather than copies, so editing them afterwards changes
     * the mask. The aux buffer is created only the first time a local mask is set, and removeMask
     * leaves it allocated.
     */
    public void setMask(FloatArray vertices, ShortArray indices, boolean isLocal) {
        this.maskVertices = vertices;
        this.maskIndices = indices;
        this.isLocal = isLocal;
        this.hasMask = true;
        if (isLocal && auxMaskVertices == null)
            auxMaskVertices = new FloatArray();
    }

    /**
     * A local mask is rebuilt into auxMaskVertices on each call, so the next call overwrites the
     * returned array and callers should not keep it. For example, local vertex (1, 0) on a light
     * at (5, 3) comes back as (6, 3). Expects an even number of floats. After removeMask, isLocal
     * is false and this returns null.
     */
    public FloatArray getMaskVertices() {
        if (!isLocal)
            return maskVertices;
        auxMaskVertices.clear();
        for (int i = 0; i < maskVertices.size; i += 2) {
            auxMaskVertices.add(maskVertices.get(i) + posX);
            auxMaskVertices.add(maskVertices.get(i + 1) + posY);
        }
        return auxMaskVertices;
    }

    public ShortArray getMaskIndices() {
        return maskIndices;
    }

    public void removeMask() {
        isLocal = false;
        hasMask = false;
        maskIndices = null;
        maskVertices = null;
    }

    public boolean hasMask() {  return hasMask; }

    public void setMaskColor(float maskColor) {
        this.maskColor = maskColor;
    }

    public float getMaskColor() {
        return maskColor;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean getActive() {
        return isActive;
    }

    public void setCastShadow(boolean castShadow) {
        this.castShadow = castShadow;
    }

    public boolean getCastShadow() {
        return castShadow;
    }

    public void setShadowColor(float shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowColor() {
        return shadowColor;
    }

    public void setCastBackgroundShadow(boolean castBackgroundShadow) {
        this.castBackgroundShadow = castBackgroundShadow;
    }

    public boolean getCastBackgroundShadow() { return castBackgroundShadow; }

    public void setEmissive(boolean isEmissive) {
        this.isEmissive = isEmissive;
    }

    public boolean getEmissive() { return isEmissive; }

    public void setPosition(Vector2 pos) {
        this.posX = pos.x;
        this.posY = pos.y;
    }

    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    public void setX(float x) {
        this.posX = x;
    }

    public void setY(float y) {
        this.posY = y;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public float getDepth() {
        return depth;
    }

    public boolean getUseDepth() {
        return useDepth;
    }

    public void setUseDepth(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void setIlluminateWhileOverlapped(boolean illuminateWhileOverlapped) {
        this.illuminateWhileOverlapped = illuminateWhileOverlapped;
    }

    public boolean getIlluminateWhileOverlapped() {
        return illuminateWhileOverlapped;
    }

    public void setOriginOffset(float x, float y) {
        originOffsetX = x;
        originOffsetY = y;
    }

    public float getOriginOffsetX() {
        return originOffsetX;
    }

    public float getOriginOffsetY() {
        return originOffsetY;
    }

    /**
     * Copies into the owned Color. getTint returns that same instance, so mutating its result
     * changes this light.
     */
    public void setTint(Color color) {
        tint.set(color);
    }

    public float getR() {return tint.r;}

    public float getG() {return tint.g;}

    public float getB() {return tint.b;}

    public Color getTint() { return tint; }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Setting any value, including 0, marks the mask as custom.
     */
    public void setTransparentMask(short transparentMask) {
        hasCustomTransparentMask = true;
        this.transparentMask = transparentMask;
    }

    /**
     * Only clears the flag; getTransparentMask still returns the last value set.
     */
    public void removeCustomTransparentMask() { hasCustomTransparentMask = false; }

    public short getTransparentMask() {
        return transparentMask;
    }

    public boolean hasCustomTransparentMask() {
        return hasCustomTransparentMask;
    }

    public void setIsInverse(boolean isInverse) {
        this.isInverse = isInverse;
    }

    public boolean getIsInverse() {
        return isInverse;
    }

    /**
     * One-way: nothing in this class clears the mark.
     */
    public void markForDeletion() {
        markForDeletion = true;
    }

    public boolean getMarkedForDeletion() {
        return markForDeletion;
    }

    public LMI.LightType getType() { return this.type; }

    /**
     * The ratio is 1 - d²/r², which is zero at or beyond the radius. With radius 10, intensity 2
     * and a point 5 away, the ratio is 1 - 25/100 = 0.75 and the result is 1.5. Rotation and masks
     * play no part here.
     */
    public float getIntensityAtPoint(float pointX, float pointY) {
        float displacementX = pointX - posX;
        float displacementY = pointY - posY;

        float distance = (float) Math.sqrt(displacementX * displacementX + displacementY * displacementY);

        float intensityRatio = 1f - (distance * distance) / (radius * radius);

        if (intensityRatio <= 0f) return 0f;

        return intensity * intensityRatio;
    }
}
