/*
 * Loads the libGDX natives first, then checks that fieldOfView reaches exactly 10 after five
 * deltaZoom(true) steps and 170 after twenty deltaZoom(false) steps. Each step is applied by an
 * update with an idle ScreenShake.
 */
package com.renribex.flikr.playerCamera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.jupiter.api.Test;

class PlayerCameraTest {
    @Test
    void zoomStepsStopShortOfNoAndAHalfTurnOfView() {
        GdxNativesLoader.load();
        PlayerCamera camera = new PlayerCamera(30, 720, 0.5f);
        ScreenShake still = new ScreenShake();
        for (int i = 0; i < 5; i++) {
            camera.deltaZoom(true);
            camera.update(1f, still);
        }
        assertEquals(10f, camera.fieldOfView);
        for (int i = 0; i < 20; i++) {
            camera.deltaZoom(false);
            camera.update(1f, still);
        }
        assertEquals(170f, camera.fieldOfView);
    }
}
