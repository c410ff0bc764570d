/*
 * Declares a light manager's contract: methods that return new point, cone and quad lights,
 * registration and removal of any Light, and an ambient color with a listener hook. It also
 * declares per-type lists of all lights, of active ones, and of ones both active and visible to a
 * Camera, with update methods for the active and the active-and-visible sets. It also holds the
 * MAXIMUM_NUMBER_LIGHTS constant and the LightType tags that each Light reports through getType.
 */
package com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

public interface LMI {

    enum LightType {
        Point,
        Cone,
        Quad
    }
    int MAXIMUM_NUMBER_LIGHTS = 64;
    PointLight addPointLight(float posX, float posY, float radius, Color tint, float intensity);
    ConeLight addConeLight(float posX, float posY, float radius, Color tint, float intensity, float lightAngle, float initialRotation);
    QuadLight addQuadLight(float posX, float posY, float radius, Color tint, float intensity, float b1posX, float b1posY, float b2posX, float b2posY, float b3posX, float b3posY, float b4posX, float b4posY);
    void registerLight(Light light);
    void removeLight(Light light);
    Color getAmbientLightColor();
    void setAmbientLightColor(Color color);
    void updateLights();
    void updateActiveAndVisibleLights(Camera camera);
    Array<PointLight> getActiveAndVisiblePointLights();
    Array<ConeLight> getActiveAndVisibleConeLights();
    Array<QuadLight> getActiveAndVisibleQuadLights();
    void updateActiveLights();
    Array<PointLight> getActivePointLights();
    Array<ConeLight> getActiveConeLights();
    Array<QuadLight> getActiveQuadLights();
    Array<PointLight> getPointLights();
    Array<ConeLight> getConeLights();
    Array<QuadLight> getQuadLights();
    Array<Light> getAllLights();

    void registerAmbientLightListener(AmbientLightListener listener);

    /**
     * Takes no listener argument, unlike the register method above.
     */
    void removeAmbientLightListener();
}
