/*
 * A Light that keeps the base radial falloff unchanged, tagged with type Point in its constructor.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem;

import com.badlogic.gdx.graphics.Color;

public class PointLight extends Light {

    public PointLight(float posX, float posY, float radius, Color tint, float intensity) {
        super(posX, posY, radius, tint, intensity);
        type = LMI.LightType.Point;
    }
}
