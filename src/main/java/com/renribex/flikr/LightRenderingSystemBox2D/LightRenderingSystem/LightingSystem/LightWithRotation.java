/*
 * Adds a rotation angle to Light and caches its cosine and sine, so masks and the origin offset
 * can be turned without trig on every call. Local mask vertices and the origin offset are rotated
 * by that angle, and mask vertices are then moved to the light's position. setRotation, also
 * called by the constructor, is where the cache is refreshed.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.FloatArray;

public abstract class LightWithRotation extends Light {
    protected float rotation;
    protected float sinRotation;
    protected float cosRotation;

    public LightWithRotation(float posX, float posY, float radius, Color tint, float intensity, float rotation) {
        super(posX, posY, radius, tint, intensity);
        setRotation(rotation);
    }

    /**
     * Rotates and then translates each local vertex. With rotation pi/2 (cos 0, sin 1) and the
     * light at (5, 3), local (1, 0) becomes (5, 4).
     */
    @Override
    public FloatArray getMaskVertices() {
        if (!isLocal)
            return maskVertices;
        auxMaskVertices.clear();

        float cosAngle = cosRotation;
        float sinAngle = sinRotation;

        for (int i = 0; i < maskVertices.size; i += 2) {
            float x = maskVertices.get(i);
            float y = maskVertices.get(i + 1);

            auxMaskVertices.add(x * cosAngle - y * sinAngle + posX);
            auxMaskVertices.add(x * sinAngle + y * cosAngle + posY);
        }
        return auxMaskVertices;
    }

    /**
     * Returns the stored offset rotated, so (2, 0) under rotation pi/2 reads back as (0, 2).
     */
    @Override
    public float getOriginOffsetX() {
        return originOffsetX * cosRotation - originOffsetY * sinRotation;
    }

    @Override
    public float getOriginOffsetY() {
        return originOffsetY * cosRotation + originOffsetX * sinRotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        cosRotation = (float) Math.cos(rotation);
        sinRotation = (float) Math.sin(rotation);
    }

    public float getRotation() {
        return rotation;
    }

    public float getCosRotation() {
        return cosRotation;
    }

    public float getSinRotation() {
        return sinRotation;
    }
}
