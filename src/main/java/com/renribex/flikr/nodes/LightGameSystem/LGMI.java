package com.renribex.flikr.nodes.LightGameSystem;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LMI;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.Light;

/**
 * Interface for the Light Game Manager that defines the contract for
 * managing lighting in the game.
 */
public interface LGMI {

    /**
     * Returns all light objects managed by the light game manager.
     *
     * @return Array of all light objects
     */
    public Array<LightObject> getLightObjects();

    /**
     * Creates a new light object with the specified type and configuration.
     *
     * @param type        The type of light to create
     * @param config      JSON config of a light object
     * @param posX        x-coordinate of the light position
     * @param posY        y-coordinate of the light position
     * @return The created light object
     */
    public LightObject createLightObject(LMI.LightType type, JsonValue config,
                                         float posX, float posY);

    /**
     * Creates and adds a new LightObject to the scene with the specified parameters.
     *
     * @param x         x-coordinate of the light position
     * @param y         y-coordinate of the light position
     * @param distance  Distance of the light rays
     * @param color     Color of the light
     * @param intensity intensity of the light
     * @return          The created LightObject
     */
    public LightObject createLightObject(float x, float y, float distance, Color color, float intensity);

    /**
     * Creates and adds a new spotlight (cone light) to the scene with specified parameters.
     *
     * @param x         x-coordinate of the spotlight position
     * @param y         y-coordinate of the spotlight position
     * @param distance  Distance of the light rays
     * @param color     Color of the spotlight beam
     * @param intensity Intensity of the light emission
     * @param coneAngle The angular spread of the cone
     * @param direction Direction of the cone light
     * @return          The created LightObject for the spotlight
     */
    public LightObject createLightObject(float x, float y, float distance, Color color, float intensity, float coneAngle, float direction);

    /**
     * Creates and adds a new quad light to the scene with specified parameters.
     * The quad's four vertices are given relative to the light position.
     *
     * @param x               x-coordinate of the quad light position
     * @param y               y-coordinate of the quad light position
     * @param distance        Radius of the light
     * @param color           Color of the light
     * @param intensity       Intensity of the light
     * @param b1posX          local x of the first vertex
     * @param b1posY          local y of the first vertex
     * @param b2posX          local x of the second vertex
     * @param b2posY          local y of the second vertex
     * @param b3posX          local x of the third vertex
     * @param b3posY          local y of the third vertex
     * @param b4posX          local x of the fourth vertex
     * @param b4posY          local y of the fourth vertex
     * @return                The created LightObject for the quad light
     */
    public LightObject createLightObject(float x, float y, float distance, Color color, float intensity, float b1posX, float b1posY, float b2posX, float b2posY, float b3posX, float b3posY, float b4posX, float b4posY);

    /**
     * Retrieves the LightObject that wraps the given Light instance.
     *
     * @param light The Light instance to look up
     * @return The corresponding LightObject
     */
    public LightObject getLightObject(Light light);

    /**
     * Removes a light object from the game.
     *
     * @param lightObject The light object to remove
     */
    public void removeLightObject(LightObject lightObject);

    /**
     * Updates collision data for all light objects.
     */
    public void updateAllLightCollisions();

    /**
     * Updates collision data for a specific light object.
     *
     * @param lightObject The light object to update
     */
    public void updateLightCollisions(LightObject lightObject);

    /**
     * Checks if a point is illuminated by a specific light.
     *
     * @param light The light to check against
     * @param x     x-coordinate
     * @param y     y-coordinate
     * @return True if the point is illuminated by the light
     */
    public boolean isPointIlluminated(Light light, float x, float y);

    /**
     * Registers a collision listener for all light objects.
     *
     * @param listener The listener to register
     */
    public void registerLightColliderListener(LightCollisionListener listener);

}
