/*
 * Checks two light rules: a cone light gives its full intensity at its own position, and the light
 * manager counts only lights inside the camera view toward its cap.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.jupiter.api.Test;

class LightsTest {
    @Test
    void aConeLightIsAtFullIntensityAtItsOwnPosition() {
        ConeLight light = new ConeLight(5f, 5f, 10f, Color.WHITE, 2f, MathUtils.PI / 4, 0f);
        // At distance zero the intensity of 2 comes back unscaled.
        assertEquals(2f, light.getIntensityAtPoint(5f, 5f));
    }

    @Test
    void lightsOutsideTheViewLeaveTheCapToThoseInIt() {
        GdxNativesLoader.load();
        OrthographicCamera camera = new OrthographicCamera(640, 360);
        camera.update();
        LightManager lights = new LightManager(Color.BLACK);
        PointLight seen = lights.addPointLight(0f, 0f, 50f, Color.WHITE, 1f);
        // Added later, so they come first in the active list.
        for (int i = 0; i < LMI.MAXIMUM_NUMBER_LIGHTS; i++) lights.addPointLight(5000f + i, 0f, 50f, Color.WHITE, 1f);
        lights.updateActiveAndVisibleLights(camera);
        // The camera is at the origin and shows x from -320 to 320, so the lights at x 5000 and
        // beyond, with radius 50, are all out of view.
        assertEquals(1, lights.getActiveAndVisiblePointLights().size);
        assertTrue(lights.getActiveAndVisiblePointLights().contains(seen, true));
    }
}
