/*
 * Checks that a cone light whose half angle is more than a quarter turn lights a point straight
 * ahead and leaves a point straight behind dark.
 */
package com.renribex.flikr.LightRenderingSystemBox2D;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.World;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.ConeLight;

import org.junit.jupiter.api.Test;

class LightColliderManagerBox2DTest {
    @Test
    void aConeWiderThanAHalfTurnLightsThePointsInFrontOfIt() {
        Box2D.init();
        // The test adds no bodies to this world, so no shadow blocks either point.
        World world = new World(new Vector2(), true);
        LightColliderManagerBox2D manager = new LightColliderManagerBox2D(world, 32f, (short) 0);
        // Half angle 120 degrees, facing +x: only the 120-degree wedge behind the light is dark.
        ConeLight light = new ConeLight(0f, 0f, 100f, Color.WHITE, 1f, MathUtils.PI * 2 / 3, 0f);
        assertTrue(manager.isPointIlluminated(light, 50f, 0f));
        assertFalse(manager.isPointIlluminated(light, -50f, 0f));
        // The world holds native memory and is disposed by hand.
        world.dispose();
    }
}
